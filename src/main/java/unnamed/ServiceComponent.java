package unnamed;

// The dependency component of a service (Hilt's ServiceC): the push service takes its notification helper from it.
public interface ServiceComponent {
}
