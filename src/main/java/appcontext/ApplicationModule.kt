package appcontext

import android.app.Application

// Module that hands the application to the dependency graph.
class ApplicationModule(val application: Application)
