/*
 * Bundles a list of component classes with a Messages provider and an optional name. Every
 * constructor funnels into configure, which assigns all three fields. The list is kept by
 * reference, so later changes made by the caller show through getClasses.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class ClassSetConfig {
    protected List<Class<? extends ComponentType>> classes;
    protected Messages provider;
    protected String name;

    ClassSetConfig(List<Class<? extends ComponentType>> cls, Messages provider, String name) {
        configure(cls, provider, name);
    }

    ClassSetConfig(Class<? extends ComponentType> cls, Messages provider, String name) {
        // Wraps the single class in a new one-element list so it takes the same path through
        // configure.
        List<Class<? extends ComponentType>> list = new ArrayList<>();
        list.add(cls);
        configure(list, provider, name);
    }

    ClassSetConfig(List<Class<? extends ComponentType>> compDefClasses, Messages messages) {
        // The name is left null with this constructor.
        configure(compDefClasses, messages, null);
    }

    /**
     * Overwrites all three fields at once, so calling it again replaces the whole configuration.
     */
    public void configure(List<Class<? extends ComponentType>> compDefClasses, Messages messages, String name) {
        classes = compDefClasses;
        provider = messages;
        this.name = name;
    }

    public List<Class<? extends ComponentType>> getClasses() {
        return classes;
    }

    public void setClasses(List<Class<? extends ComponentType>> classes) {
        this.classes = classes;
    }

    public Messages getProvider() {
        return provider;
    }

    public void setProvider(Messages provider) {
        this.provider = provider;
    }

}
