/*
 * Abstract vertex consumer that adds one abstract method taking a float.
 */
package org.evvirio.render;

import net.minecraft.class_4588;

public abstract class CustomVertexConsumer implements class_4588 {
	public abstract class_4588 method_75298(float value);
}
