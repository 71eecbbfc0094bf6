// Stand-in for DataFixerUpper's Type (not served here): a data-fixing type; block entity types are built without one.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
