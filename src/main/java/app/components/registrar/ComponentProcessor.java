/*
 * Rebuilds the registrar's component list in its original order. Each component with a non-null
 * name gets a new factory that opens a trace section under that name, runs the original factory
 * and closes the section. Unnamed components pass through unchanged.
 */
package app.components.registrar;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the factory of each named component so that creating it is traced under its name.
 */
public class ComponentProcessor implements ComponentRegistrarProcessor {

  private static Object callWithTrace(String name, Component<?> component, ComponentContainer container) {
    try {
      Trace.begin(name);
      return component.getFactory().create(container);
    } finally {
      // The finally block ends the section even when the factory throws, so each begin stays
      // paired with an end.
      Trace.end();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> output = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      final String name = component.getName();
      if (name != null) {
        // The lambda captures orig instead of component, because component is reassigned on the
        // next line and so cannot be captured.
        final Component<Object> orig = (Component<Object>) component;
        component =
            orig.withFactory((container) -> callWithTrace(name, orig, container));
      }
      output.add(component);
    }
    return output;
  }
}
