/*
 * A strategy definition carrying identifier 4366 instead of 4658, with its own handler bound to
 * 4366.
 */
package com.peltalor.stas;

public class StrategyDefinitionVariant extends StrategyDefinition2
{
	public static final MessageType<StrategyDefinitionVariant> MESSAGE_HANDLER = new ClassMessageHandler2<StrategyDefinitionVariant>(StrategyDefinitionVariant.class, null, "4366");
	
	public StrategyDefinitionVariant()
	{
		super("4366");
	}
}
