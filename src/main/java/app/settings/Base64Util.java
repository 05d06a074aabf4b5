package app.settings;

public class Base64Util {
}
