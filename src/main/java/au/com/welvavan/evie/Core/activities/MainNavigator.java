/*
 * Single activity that hosts web page fragments in its content area. Each new page replaces the
 * one shown and may push it onto the back stack. Popping with an empty stack finishes the
 * activity. Profile and image requests open as embedded pages on the stack.
 */
package au.com.welvavan.evie.Core.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import au.com.welvavan.evie.Models.ActionLauncher;
import au.com.welvavan.evie.Models.ServerConfig;
import au.com.welvavan.evie.fragments.WebContent;

public class MainNavigator extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The home page is not put on the back stack, so at the root the back stack is empty and
        // popBackStack finishes the activity.
        startFragment(WebContent.create(ServerConfig.getBaseUrl(), "", 0), 0, false);
    }

    public void startFragment(Fragment fragment, int position, boolean addToBackStack) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so a single page sits in android.R.id.content, which is where
        // lookups of the current page expect it.
        transaction.replace(android.R.id.content, fragment);

        if (addToBackStack) {
            // With a null name, entries can only be popped one at a time or all at once by
            // popToRoot.
            transaction.addToBackStack(null);
        }

        // commit is asynchronous: the swap happens on a later pass of the main looper, not before
        // this method returns.
        transaction.commit();
    }

    /**
     * Pops the top page if any is stacked. With nothing stacked the root page is showing, so the
     * activity closes instead.
     */
    public void popBackStack(Fragment fragment) {

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        else {
            finish();
        }
    }

    public void popToRoot() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the unstacked home
        // page.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void openProfile(Context context, String profileId, int position, boolean forceNative) {
        // Profile id 42, for example, opens the base URL followed by profiles/42 as a stacked
        // page.
        ActionLauncher.openEmbeddedWeb(this, "", ServerConfig.getBaseUrl() + "profiles/" + profileId, position);
    }

    public void showImage(String url) {
        ActionLauncher.openEmbeddedWeb(this, "", url, 0);
    }
}
