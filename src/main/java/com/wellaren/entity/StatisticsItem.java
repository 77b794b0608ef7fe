/*
 * Holds one label and value pair, both set directly by callers.
 */
package com.wellaren.entity;

/** One statistics row: its label and its value as shown. */
public final class StatisticsItem
{
    public String label;
    public String value;
}
