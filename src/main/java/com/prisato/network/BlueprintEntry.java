package com.prisato.network;

/** One blueprint's small card data for the blueprint list. */
public record BlueprintEntry(String id, String name, int sx, int sy, int sz, int blocks,
                             int floor, boolean canEdit) {}
