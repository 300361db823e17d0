/*
 * Pairs a row's label text with the figure shown beside it.
 */
package com.wellaren.entity;

/**
 * One labelled figure of a list card.
 */
public final class LabelValue {
    public String label;
    public String value;
}
