package app.settings;

public enum AppMode {
	MELVINOR, SPRINT
}
