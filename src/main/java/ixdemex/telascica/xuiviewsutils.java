package ixdemex.telascica;

// A module of the app that only appears as a field type in the other modules.
public class xuiviewsutils {
}
