package app.di

// The builder of an activity's sub-graph: the components it is made from.
class NativeAppGlobalApiSetup(
    val applicationComponent: AppComponent,
    val activityComponent: ViewingConditions,
    val component: ActivityComponentParent
)
