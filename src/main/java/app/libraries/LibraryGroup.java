package app.libraries;

import a.b.p0;

/**
 * Has no members; the annotation is the only thing it declares.
 */
@p0(p0.a_2.LIBRARY_GROUP)
public interface LibraryGroup { }
