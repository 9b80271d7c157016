/*
 * Gives a service a component that holds only the app-wide component. The builder ignores which
 * service asked and makes a new component on each build call.
 */
package unnamed;

import android.app.Service;

import app.di.AppComponent;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

// A service's component: it hands out the app-wide component's dependencies.
public final class ServiceComponentImpl implements ServiceComponent {
    /**
     * The one dependency source this component carries; it is public so it can be read directly.
     */
    public final AppComponent singletonComponent;

    public ServiceComponentImpl(AppComponent singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    // What Hilt's ServiceComponentManager asks the app-wide component for.
    public static final class Builder implements ServiceComponentBuilder {
        private final AppComponent singletonComponent;

        public Builder(AppComponent singletonComponent) {
            this.singletonComponent = singletonComponent;
        }

        /**
         * The service is not kept, so every service gets an equivalent component. Returning the
         * builder lets the call chain into build.
         */
        @Override
        public ServiceComponentBuilder service(Service service) {
            return this;
        }

        @Override
        public Object build() {
            return new ServiceComponentImpl(singletonComponent);
        }
    }
}
