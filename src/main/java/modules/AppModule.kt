package modules

// Module of the app-wide bindings of the dependency graph (they are all built in AppComponent's slots).
class AppModule
