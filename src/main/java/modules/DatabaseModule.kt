package modules

// Module of the database binding of the dependency graph (built in AppComponent's slot 18).
class DatabaseModule
