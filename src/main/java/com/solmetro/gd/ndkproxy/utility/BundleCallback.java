/*
 * Callback interface whose single method receives an Android Bundle.
 */
package com.solmetro.gd.ndkproxy.utility;

import android.os.Bundle;

public interface BundleCallback {

    void onBundle(Bundle bundle);

}
