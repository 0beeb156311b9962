/*
 * Empty package-private marker interface, restricted to the library-group-prefix scope.
 */
package annotation.group;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
interface LibraryGroupMarker {
}
