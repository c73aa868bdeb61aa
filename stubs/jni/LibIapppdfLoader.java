// Stand-in for loading the native PDF engine libraries libistylepdfengine and libiapppdf
// (com.almetix.iapppdf.EBookDroidLibraryLoader, called from MuPdfContext's static block): the libraries are the
// shadows LibIapppdf and LibIapppdfPage, so there is nothing to load. A Robolectric shadow listed in robolectric.properties.
package jni;

import com.almetix.iapppdf.EBookDroidLibraryLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EBookDroidLibraryLoader.class)
public class LibIapppdfLoader {
    @Implementation
    protected static void load() {
    }
}
