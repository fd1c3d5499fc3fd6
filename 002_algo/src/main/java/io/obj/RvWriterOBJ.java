package io.obj;

/**
 * Writer of the shapes of items to a Wavefront OBJ file; items without a surface write nothing
 * to it.
 */
public class RvWriterOBJ
{
}
