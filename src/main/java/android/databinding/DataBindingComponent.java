package android.databinding;

/**
 * What the data binding compiler generated for the app: the component that hands instance binding
 * adapters to the bindings. Every binding adapter of the app is static, so the bindings ask it for
 * none.
 */
public interface DataBindingComponent {
}
