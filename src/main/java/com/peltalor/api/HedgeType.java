/*
 * Hedge classifications whose toString gives display text; NONE shows as empty text.
 */
package com.peltalor.api;

/**
 * Hedge Types
 */
public enum HedgeType
{
	NONE()
	{
		@Override
		public String toString()
		{
			return "";
		}
	},
	SPECULATIVE()
	{
		@Override
		public String toString()
		{
			return "Speculative";
		}
	},
	HEDGE()
	{
		@Override
		public String toString()
		{
			return "Hedge";
		}
	};
}
