/*
 * An empty final class with no fields, constructors or methods.
 */
package com.unity3d.player;

public final class PackManager$$ExternalSyntheticApiModelOutline0 {
}
