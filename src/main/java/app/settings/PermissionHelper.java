package app.settings;

public class PermissionHelper {
}
