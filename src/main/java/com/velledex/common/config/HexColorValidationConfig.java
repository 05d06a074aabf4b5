package com.velledex.common.config;

import java.lang.reflect.Field;

/**
 * Base of configs that hold colours: validate() checks that every String field whose name ends
 * in "Hex" is empty or a colour in #RRGGBB or #AARRGGBB form.
 */
public class HexColorValidationConfig implements MoboConfigBase {
	private static final long serialVersionUID = 4417300917326404811L;

	@Override
	public void validate() throws IllegalArgumentException {
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == String.class && f.getName().endsWith("Hex")) {
					try {
						f.setAccessible(true);
						String v = (String) f.get(this);
						if (v != null && !v.isEmpty() && !v.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
							throw new IllegalArgumentException("Invalid colour for " + f.getName() + ": " + v);
						}
					} catch (IllegalAccessException ex) {
						throw new IllegalStateException(ex);
					}
				}
			}
		}
	}
}
