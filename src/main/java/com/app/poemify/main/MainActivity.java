/*
 * Hosts every screen as a fragment in one container and sets up the shared services before any
 * screen appears. onCreate initialises storage, one HTTP client shared by both networking
 * libraries, and image loading, then shows CreateFragment on a fresh start. Screens switch through
 * showFragment, which maps an ID to a fragment, attaches the arguments and manages the back stack.
 * An optional backend setting makes that shared client rewrite request hosts.
 */
package com.app.poemify.main;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.app.poemify.R;
import com.app.poemify.cloud.upload.RetrofitApiClient;
import com.app.poemify.utils.FastStorage;
import com.app.poemify.utils.Permissions;
import com.facebook.drawee.backends.pipeline.Fresco;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import stubs.ads.InterstitialAdStandIn;

public class MainActivity extends AppCompatActivity {

    //===== INITIALISATION
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any fragment is created, so models backed by FastStorage, such as
        // BookItem, can be read as soon as screens build.
        FastStorage.init(this);

        // One client is given to both AndroidNetworking and RetrofitApiClient, so the backend
        // rewrite applies to requests from either library.
        OkHttpClient client = getHttpClient();
        AndroidNetworking.initialize(getApplicationContext(), client);
        RetrofitApiClient.setHttpClient(client);
        Fresco.initialize(this);

        setContentView(R.layout.main_activity);
        // On recreation the fragment manager restores the shown fragment from the saved state, so
        // the first screen is added only on a fresh start. The poet_event_key intent extra, 0 when
        // absent, is handed to CreateFragment.
        if (savedInstanceState == null) CreateFragment.go(this, getIntent().getIntExtra("poet_event_key", 0));
    }

    /**
     * The backend setting: system property "poemify.backend", else env POEMIFY_BACKEND; null when
     * unset or empty.
     */
    public static String backendSetting() {
        String setting = System.getProperty("poemify.backend");
        // The system property takes precedence over the environment variable; an empty property
        // falls through to the variable.
        if (setting == null || setting.isEmpty()) setting = System.getenv("POEMIFY_BACKEND");
        return setting == null || setting.isEmpty() ? null : setting;
    }

    /**
     * The backend setting redirects every https://backend.example/... request to that address;
     * unset, nothing is rewritten.
     */
    private OkHttpClient getHttpClient() {
        String setting = backendSetting();
        HttpUrl backend = setting == null ? null : HttpUrl.parse(setting);
        // An unparseable setting makes HttpUrl.parse return null, which also falls back to a
        // client with no rewrite.
        if (backend == null) return new OkHttpClient();

        return new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            if (!url.host().equals("backend.example")) return chain.proceed(chain.request());
            // Only the scheme, host and port are swapped, so a request path such as /a/b with its
            // query reaches the new server unchanged. A setting with no explicit port gets its
            // scheme's default port from HttpUrl.
            HttpUrl newUrl = url.newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build();
            return chain.proceed(chain.request().newBuilder().url(newUrl).build());
        }).build();
    }


    //===== FRAGMENTS
    public void showFragment(int id) {
        showFragment(id, null, 0);
    }

    public void showFragment(int id, int poetEventId) {
        showFragment(id, null, poetEventId);
    }

    /**
     * The first fragment shown is not put on the back stack, so back from it finishes.
     */
    public void showFragment(int id, Bundle args, int poetEventId) {
        Fragment fragment = newFragment(id);
        // poet_event_key is written into every argument bundle, replacing any value the caller put
        // there. Fragments can therefore read it even when shown without arguments.
        if (args == null) args = new Bundle();
        args.putInt("poet_event_key", poetEventId);
        fragment.setArguments(args);

        FragmentManager manager = getSupportFragmentManager();
        // An empty container marks the first screen. Every later screen goes on the back stack, so
        // pressing back returns to the screen it replaced.
        boolean first = manager.findFragmentById(R.id.fragmentContainer) == null;
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.fragmentContainer, fragment);
        if (!first) transaction.addToBackStack(null);
        transaction.commit();
    }

    private Fragment newFragment(int id) {
        switch (id) {
            case LoginFragment.ID: return new LoginFragment();
            case CreditsFragment.ID: return new CreditsFragment();
            case LibraryFragment.ID: return new LibraryFragment();
            case AccountFragment.ID: return new AccountFragment();
            case HomeFragment.ID: return new HomeFragment();
            case MelodifyCreditsFragment.ID: return new MelodifyCreditsFragment();
            case ProPromoFragment.ID: return new ProPromoFragment();
            case PreviewPoemFragment.ID: return new PreviewPoemFragment();
            case ImagifyFragment.ID: return new ImagifyFragment();
            case MelodifyFragment.ID: return new MelodifyFragment();
            case BookFragment.ID: return new BookFragment();
            case CreateBookFragment.ID: return new CreateBookFragment();
            // Any ID not matched above yields CreateFragment.
            default: return new CreateFragment();
        }
    }

    public void showInterstitialAd() {
        InterstitialAdStandIn.show(this);
    }

    @Override
    public void onBackPressed() {
        // Back pops the last stacked screen while one exists, and closes the activity on the first
        // screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) getSupportFragmentManager().popBackStack();
        else finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
