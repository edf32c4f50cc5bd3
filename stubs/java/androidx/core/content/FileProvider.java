// Stand-in for androidx.core's androidx.core.content.FileProvider (androidx core is served only as an AAR): the same
// provider as the Support Library's, whose stand-in (android.support.v4.content.FileProvider) does the work.
package androidx.core.content;

public class FileProvider extends android.support.v4.content.FileProvider {
}
