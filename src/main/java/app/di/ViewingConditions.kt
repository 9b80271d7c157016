package app.di

// The component that lives as long as an activity's retained state; it builds the components of activities.
class ViewingConditions(val component: AppComponent)
