package miuix.flexible.template;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor UI SDK's template registry: the template classes by the names that layouts give a
 * HyperCellLayout.
 */
public final class TemplateFactory {
    private static final Map<String, Class<? extends IHyperCellTemplate>> sTemplates = new HashMap<>();

    private TemplateFactory() {
    }

    public static synchronized void registerTemplate(String name, Class<? extends IHyperCellTemplate> clazz) {
        sTemplates.put(name, clazz);
    }

    /** A new template of the class registered under name, or null when none is. */
    public static synchronized IHyperCellTemplate createTemplate(String name) {
        Class<? extends IHyperCellTemplate> clazz = name == null ? null : sTemplates.get(name);
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create template " + name, e);
        }
    }
}
