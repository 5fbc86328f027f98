package app.common;

// Theme mode options.
public enum ThemeMode {AUTO, SYSTEM, DARK, LIGHT}
