// Stand-in for Dagger Hilt's GeneratedComponentManager (Hilt is not served here): what holds a generated component.
package dagger.hilt.internal;

public interface GeneratedComponentManager<T> {
    T generatedComponent();
}
