// Stand-in for Dagger Hilt's service component manager (hilt-android stays off the class path, as its activity
// component manager can't serve here: see ActivityComponentManager): as in Hilt, the application's
// component (its GeneratedComponentManager) builds the service's component once; nothing is generated.
package dagger.hilt.android.internal.managers;

import android.app.Service;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.internal.GeneratedComponentManager;

public final class ServiceComponentManager implements GeneratedComponentManager<Object> {
    /** What the application's component offers services. */
    public interface ServiceComponentBuilderEntryPoint {
        ServiceComponentBuilder serviceComponentBuilder();
    }

    private final Service service;
    private Object component;

    public ServiceComponentManager(Service service) {
        this.service = service;
    }

    @Override
    public Object generatedComponent() {
        if (component == null) {
            Object singleton = ((GeneratedComponentManager<?>) service.getApplication()).generatedComponent();
            component = ((ServiceComponentBuilderEntryPoint) singleton).serviceComponentBuilder().service(service).build();
        }
        return component;
    }
}
