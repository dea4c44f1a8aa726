package b4a.example;

// A module of the app that only appears as a field type in the other modules.
public class dateutils {
}
