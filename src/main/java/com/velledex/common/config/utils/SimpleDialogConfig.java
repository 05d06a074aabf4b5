package com.velledex.common.config.utils;

import com.velledex.common.config.MoboConfigBase;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class SimpleDialogConfig implements MoboConfigBase {
	private static final long serialVersionUID = 500600034146304773L;

	private String title;
	private String body;
	private String btnText;
	private String btn2Text;
	private String footNote;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBtnText() {
		return btnText;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

	public String getBtn2Text() {
		return btn2Text;
	}

	public void setBtn2Text(String btn2Text) {
		this.btn2Text = btn2Text;
	}

	public String getFootNote() {
		return footNote;
	}

	public void setFootNote(String footNote) {
		this.footNote = footNote;
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
