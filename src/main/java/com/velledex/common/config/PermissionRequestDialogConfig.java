package com.velledex.common.config;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class PermissionRequestDialogConfig implements MoboConfigBase {
	private static final long serialVersionUID = 564403400109160648L;

	private String permission;
	private String permissionRequestDialogTitle;
	private String permissionRequestDialogRationale;
	private String permissionRequestDialogNeverAsk;

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getPermissionRequestDialogTitle() {
		return permissionRequestDialogTitle;
	}

	public void setPermissionRequestDialogTitle(String permissionRequestDialogTitle) {
		this.permissionRequestDialogTitle = permissionRequestDialogTitle;
	}

	public String getPermissionRequestDialogRationale() {
		return permissionRequestDialogRationale;
	}

	public void setPermissionRequestDialogRationale(String permissionRequestDialogRationale) {
		this.permissionRequestDialogRationale = permissionRequestDialogRationale;
	}

	public String getPermissionRequestDialogNeverAsk() {
		return permissionRequestDialogNeverAsk;
	}

	public void setPermissionRequestDialogNeverAsk(String permissionRequestDialogNeverAsk) {
		this.permissionRequestDialogNeverAsk = permissionRequestDialogNeverAsk;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
