/*
 * Drives the app's creation screen, where the user works in one of seven modes held in
 * currentMode: 0 generate, 1 imagify, 2 enhance, 3 extend, 4 analyze, 5 melodify and 6 thesaurize,
 * each with its own container and input field. onCreateView runs getViews, which binds views and
 * click listeners, and then init, which loads the user, the passed or last poem and the chosen
 * poet and form before setData fills the screen. Navigator taps go through onModeSelected, which
 * repaints the tabs and calls a per-mode method that swaps containers and clears that mode's
 * input. The action button runs onGenerateBtn for input and plan checks, then getPoem sends the
 * mode's text to a PoemItem request or opens another fragment and writes results back into the
 * fields. Shared state includes userItem, the selected poets and form, text snapshots taken before
 * a request, a preview MediaPlayer and the thesaurize word rows.
 */
package com.app.poemify.main;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.billing.InAppBillingManager;
import com.app.poemify.billing.SubscriptionsBillingManager;
import com.app.poemify.data.MusicData;
import com.app.poemify.helper.AddTextViewHelper;
import com.app.poemify.helper.AnalysisTextViewHelper;
import com.app.poemify.helper.ExplainHighlightViewHelper;
import com.app.poemify.helper.MenuHelper;
import com.app.poemify.helper.ProPlanPopUpHelper;
import com.app.poemify.helper.ScanPoemHelper;
import com.app.poemify.helper.SelectModeHelper;
import com.app.poemify.helper.SelectMusicGenreHelper;
import com.app.poemify.helper.SelectPoemStyleHelper;
import com.app.poemify.helper.SelectPoeticInfluenceHelper;
import com.app.poemify.helper.ThesaurizeHelper;
import com.app.poemify.helper.UpgradeMelodifyHelper;
import com.app.poemify.helper.UpgradePlanHelper;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.model.BookItem;
import com.app.poemify.model.FavouritePoetItem;
import com.app.poemify.model.PoemImageItem;
import com.app.poemify.model.PoemItem;
import com.app.poemify.model.Poet;
import com.app.poemify.model.PoetEvent;
import com.app.poemify.model.PoetItem;
import com.app.poemify.model.PoetryStyle;
import com.app.poemify.model.SongItem;
import com.app.poemify.model.ThesaurizeWordItem;
import com.app.poemify.model.UserItem;
import com.app.poemify.shortcuts.S;
import com.app.poemify.shortcuts.V;
import com.app.poemify.utils.Data;
import com.app.poemify.utils.FastD;
import com.app.poemify.utils.LoadingImageGeneration;
import com.app.poemify.utils.LoadingLongView;
import com.app.poemify.utils.LoadingView;
import com.app.poemify.utils.Permissions;
import com.app.poemify.utils.Print;
import com.app.poemify.utils.TypingHelper;
import com.app.poemify.utils.Utils;
import com.app.poemify.utils.UtilsText;
import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateFragment extends Fragment {
    //===== MAIN COMPONENTS
    private final static int ID = 0;
    private MainActivity activity;
    /**
     * Null until the end of the first init call, then true. A later init on the same fragment
     * instance, as when the view is rebuilt, sees true and restores currentMode through
     * initFromSavedInstance instead of resetting to mode 0. It also skips the poet event branch,
     * so event credits are requested only on the first init.
     */
    private Boolean savedInstance;
    /**
     * Set from UserItem.getUser in init and replaced when UserItem.getOnlineUser answers.
     * setHeaderCredits does not read this field; it fetches UserItem.getUser itself.
     */
    private UserItem userItem;
    private boolean isDarkTheme;
    /**
     * Holds only the scanner from the most recent camera button; each camera handler overwrites
     * it, and onDestroy destroys whichever one is held at that time.
     */
    private ScanPoemHelper scanPoemHelper;


    //===== COMPONENTS
    private PoemItem poemItem;


    //===== FUNCTIONALITY VARIABLES
    private boolean canShowMenu, canShowHistory, canShowSelectPoet, canShowSelectForm, canGeneratePoem;
    private TextView logoTxt, totalCreditsTxt, selectModePoemifyTxt, selectFormNameTxt, poeticInfluencePoetName, poeticInfluencePoetDescription, word_count, enhancePoeticInfluenceTxt, extendPoeticInfluenceTxt;
    private TextView melodifyMusicGenresTxt, melodifyPreviewSongTitleTxt, melodifyPreviewSongMusicGenreTxt, melodifyCreditsTxt;
    private TextView selectFormDescriptionTxt;
    private ImageView generateButtonImg, enhancePoeticInfluenceImg, extendPoeticInfluenceImg, creditsImg, melodifyPlusSwitchImg;
    private ShapeableImageView poeticInfluenceImg;
    private EditText themeInput, enhanceInputEditText, extendInputEditText, imagifyInputEditText, melodifyInputEditText, analyzeInputEditText, thesaurizeInputEditText;
    private MaterialRippleLayout clearBtn, enhanceClearBtn, extendClearBtn, imagifyClearBtn, musicCreditsBtn, analyzeClearBtn, thesaurizeClearBtn, melodifyClearBtn,
            enhanceBackBtn, extendBackBtn, menuBtn, creditsHeaderBtn, generatePoemBtn, selectModeBtn;
    private LinearLayout generateCon, enhanceCon, extendCon, imagifyCon, melodifyCon, analyzeCon, enhanceBtnCon, extendBtnCon , thesaurizeCon;
    private RelativeLayout poeticInfluenceCon;
    private CardView enterThemeCon, pasteEnhanceCon, pasteExtendCon;
    private CardView selectModeImagifyHighlight, selectModeEnhanceHighlight, selectModePoemifyHighlight, selectModeExtendHighlight, selectModeMelodifyHighlight, selectModeAnalyzeHighlight, selectModeThesaurizeHighlight;
    private TextView selectModeImagifyTxt, selectModeEnhanceTxt, selectModeExtendTxt, selectModeMelodifyTxt, selectModeAnalyzeTxt, selectModeThesaurizeTxt;
    private RelativeLayout selectModeImagifyDivider, selectModeEnhanceDivider, selectModePoemifyDivider, selectModeExtendDivider, selectModeMelodifyDivider, selectModeAnalyzeDivider;
    private MaterialCardView selectFormCon, pasteImagifyCon, pasteMelodifyCon, pasteAnalyzeCon , pasteThesaurizeCon, copyThesaurizeCon, cameraImagifyCon, cameraEnhanceCon, cameraExtendCon, cameraMelodifyCon, cameraAnalyzeCon, cameraThesaurizeCon;
    private TextView generateBtnTxt, word_count_enhance, word_count_extend, addDescriptionTxt, askQuestionTxt, word_count_imagify, word_count_melodify, word_count_analyze;
    private FrameLayout suggestPromptCon, melodifyPreviewSongsCon, melodifySelectMusicGenresBtnCon;
    private SimpleDraweeView melodifyPreviewSongImg;
    private ImageView melodifyPreviewSongPlayIcon, melodifyPreviewSongPauseIcon;
    private HorizontalScrollView modeNavigatorCon;
    private ScrollView thesaurizeTextScroll;
    private CardView profileIndicatorCon;
    private LinearLayout thesaurizeTextCon;

    /**
     * The enhance and extend poets are only defaulted when null, so their choices survive a second
     * init; poetSelected is reset to Poet.POEMIFY on every init.
     */
    private Poet enhancedPoetSelected, extendPoetSelected, poetSelected;
    private PoetryStyle poetryStyleSelected;
    /**
     * Active mode, 0 to 6 as listed for the navigator buttons in getViews. Each per-mode method
     * compares against it first and returns when already in that mode.
     */
    private int currentMode;
    /**
     * currentEnhancedText and currentExtendedText are copies of the input taken by onGenerateBtn;
     * getPoem sends them, try-again resends them and the back buttons restore them.
     * analysisQuestionText and imagifyDescriptionText stay null until the user enters one.
     * currentMelodifyMusicGenres comes from a genre picker or from the saved lyrics genre.
     */
    private String currentEnhancedText, currentExtendedText, analysisQuestionText, imagifyDescriptionText, currentMelodifyMusicGenres;
    /**
     * Index into MusicData.getPreviewSongItemsList(); onMelodifyNextPreviewSongBtn wraps it back
     * to 0 after the last item.
     */
    private int currentMelodifyPreviewSongIndex;
    private final static int POEMIFY_ICON_DRAWABLE = R.drawable.generate_white_1;
    private final static int EXTEND_ICON_DRAWABLE = R.drawable.extend_white_1;
    private final static int ENHANCE_ICON_DRAWABLE = R.drawable.enhance_white_1;
    private final static int MELODIFY_ICON_DRAWABLE = R.drawable.melodify_c1;
    private final static int IMAGIFY_ICON_DRAWABLE = R.drawable.imagify_white;
    private final static int ANALYZE_ICON_DRAWABLE = R.drawable.analyze_white;
    private final static int THESAURIZE_ICON_DRAWABLE = R.drawable.thesaurize_icon_1;

    //===== HELPERS
    private ExplainHighlightViewHelper explainHighlightViewHelper;
    /**
     * Word rows built by showThesaurizeResults, one inner list per displayed line, with an empty
     * inner list for a blank line between paragraphs. getThesaurizeText walks it to rebuild the
     * text; it stays null until the first thesaurize result.
     */
    ArrayList<ArrayList<ThesaurizeWordItem>> thesaurizeRowWordsList;
    //===== MEDIA PLAYER
    private MediaPlayer melodifyPreviewSongMediaPlayer;



    //===== INITIALISATION
    public static void go(MainActivity activity) {
        activity.showFragment(ID);
    }

    public static void go(MainActivity activity, int poetEventId) {
        // Same as go(activity) but hands a poet event id to MainActivity.showFragment along with
        // the screen index.
        activity.showFragment(ID, poetEventId);
    }

    public static void go(MainActivity activity, String poemID, int poetEventId) {
        // The poem id travels in the arguments Bundle under the "poemID" key, the key init reads
        // before calling PoemItem.get.
        Bundle bundle = new Bundle();
        bundle.putString("poemID", poemID);
        activity.showFragment(ID, bundle, poetEventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view.
        // getViews must run before init, since init and the methods it calls write to the bound
        // views.
        View view = inflater.inflate(R.layout.create_fragment, container, false);
        // The cast is needed because the navigation go methods and showInterstitialAd take a
        // MainActivity.
        activity =  (MainActivity) getActivity();
        getViews(view);
        init();
        return view;
    }

    private void init(){
        // All tap guards start open; each init resets them.
        canGeneratePoem = true;
        canShowMenu = true;
        canShowHistory = true;
        canShowSelectPoet = true;
        canShowSelectForm = true;


        // Read by onModeSelected: in dark theme unselected tab labels stay white, in light theme
        // they use gray_dim.
        isDarkTheme = Utils.isNightMode(activity);

        //===== UPDATE NOTIFICATION INDICATOR
        FastD.isAppVersionUpdateAsync(activity, update -> activity.runOnUiThread(() -> {
            V.c(profileIndicatorCon, update);
        }));

        //===== LOAD IN-APP PRODUCTS PRICES
        InAppBillingManager.loadProductPrices(activity);

        //===== LOAD THE PAST DATA FROM THE SERVER
        getPastData();

        //===== GET USER DATA
        userItem = UserItem.getUser();
        // With no stored user the screen goes to login and returns before any mode, poem or
        // highlight setup; savedInstance is left null and explainHighlightViewHelper is never
        // created.
        if(userItem == null){
            Utils.showToast(activity, "User not found.");
            LoginFragment.go(activity);
            return;
        }
        // First init sets mode 0 with the generate container; a repeat init restores whatever mode
        // was active.
        if(savedInstance == null){
            currentMode = 0;
            V.v(generateCon);
            V.h(thesaurizeCon);
            V.h(enhanceCon);
            V.h(extendCon);
            V.h(imagifyCon);
            generateButtonImg.setImageDrawable(S.d(activity, POEMIFY_ICON_DRAWABLE));
        }
        else {
            initFromSavedInstance();
        }

        //===== SET SELECTED POEM STYLE
        poetryStyleSelected =  PoetryStyle.FREE_FORM;

        //===== SET SELECTED POET
        poetSelected = Poet.POEMIFY;

        //===== ON FIRST INSTALL, USE THE LAST FAVORITE POET
        if(FastD.isFirstInstallFavoritePoet(activity)){
            FastD.setFirstInstallFavoritePoet(activity);
            ArrayList<PoetItem> favoritePoets = FavouritePoetItem.getFavoritePoets(activity);
            if(!favoritePoets.isEmpty()){
                poetSelected = Poet.fromValue(favoritePoets.get(favoritePoets.size() - 1).getPoetID());
            }
        }

        //===== SET SELECTED ENHANCED POET
        if(enhancedPoetSelected == null) enhancedPoetSelected = Poet.POEMIFY;

        //===== SET SELECTED EXTENDED POET
        if(extendPoetSelected == null) extendPoetSelected = Poet.POEMIFY;

        //===== GET ONLINE USER INFO.
        UserItem.getOnlineUser(user -> {
            userItem = user;
            setHeaderCredits();
        });

        //===== CHECK IF A POEM ID WAS PASSED TO VIEW A PREVIOUS POEM
        Bundle args = getArguments();
        // When a poemID argument is present, PoemItem.get supplies poemItem for setData.
        if(args != null) {
            String poemID = args.getString("poemID");
            if (poemID != null)  poemItem = PoemItem.get(poemID);
        }

        //===== CHECK IF A POET EVENT WAS PASSED
        if(savedInstance == null && args != null && args.getInt("poet_event_key") > 0){
            LoadingView poetEventLoadingView;
            int poetEventId = args.getInt("poet_event_key");
            //===== POET EVENT
            poetSelected = Poet.fromValue(poetEventId);
            poetryStyleSelected = PoetryStyle.FREE_FORM;
            poetEventLoadingView = new LoadingView(activity);
            PoetEvent.getPoetEventPremiumsCredits(activity, poetEventId, result -> UserItem.getOnlineUser(x -> {
                userItem = x;
                setHeaderCredits();
                if(result) Utils.showToast(activity, "You have received 5 credits");
                poetEventLoadingView.destroy();
            }));
        }
        else if(poemItem == null){
            //===== SET THE LAST CREATED POEM
            poemItem = PoemItem.getLastPoem();
        }
        // Called after the poet and form choices above so setData can apply poemItem's poet and
        // form over them.
        setData();

        //===== EXPLAIN HIGHLIGHTS
        explainHighlightViewHelper = new ExplainHighlightViewHelper();
        // Highlights start 3000 ms after init, using the helper created on the line before.
        new Handler().postDelayed(this::setHighLights, 3000);

        //===== REFRESH USER SUBSCRIPTION
       SubscriptionsBillingManager.checkUserSubscription(activity);

        //===== GET NOTIFICATION PERMISSION
        Permissions.getNotificationPermission(activity);


        // Marks init as done; any later init for this instance takes the restore path.
        savedInstance = true;
    }

    /**
     * Restores the screen for the saved currentMode. onModeSelected is called with init true so it
     * repaints the navigator although the mode is unchanged, but the per-mode method it ends with
     * returns at once for the same reason, so the containers, action label and icon are set again
     * here.
     */
    private void initFromSavedInstance(){
        onModeSelected(currentMode, true);

        //====== GENERATE MODE
        if(currentMode == 0){
            generateBtnTxt.setText(S.t(activity, R.string.app_name));
            V.v(generateCon);
            V.h(thesaurizeCon);
            V.h(enhanceCon);
            V.h(extendCon);
            V.h(imagifyCon);
            V.h(musicCreditsBtn);
            V.c(creditsHeaderBtn,!userItem.hasSubscription());
            generateButtonImg.setImageDrawable(S.d(activity, R.drawable.generate_white_1));
        }
        //====== ENHANCE MODE
        else if(currentMode == 2) {
            generateBtnTxt.setText(S.t(activity, R.string.enhance));
            V.v(enhanceBackBtn);
            V.h(word_count_enhance);
            V.h(pasteEnhanceCon);
            V.h(cameraEnhanceCon);
            V.v(enhanceBtnCon);
            V.v(enhanceCon);
            V.h(generateCon);
            V.h(thesaurizeCon);
            V.h(extendCon);
            V.h(imagifyCon);
            V.h(melodifyCon);
            V.h(musicCreditsBtn);
            V.c(creditsHeaderBtn,!userItem.hasSubscription());
            generateButtonImg.setImageDrawable(S.d(activity, R.drawable.enhance_white_1));
        }
        //====== EXTEND MODE
        else if(currentMode == 3) {
            generateBtnTxt.setText(S.t(activity, R.string.extend));
            V.v(extendBackBtn);
            V.h(word_count_extend);
            V.h(pasteExtendCon);
            V.h(cameraExtendCon);
            V.v(extendBtnCon);
            V.v(extendCon);
            V.h(generateCon);
            V.h(thesaurizeCon);
            V.h(enhanceCon);
            V.h(imagifyCon);
            V.h(melodifyCon);
            V.h(musicCreditsBtn);
            V.c(creditsHeaderBtn,!userItem.hasSubscription());
            generateButtonImg.setImageDrawable(S.d(activity, R.drawable.extend_white_1));
        }
        //====== IMAGIFY MODE
        else if(currentMode == 1){
            generateBtnTxt.setText(S.t(activity, R.string.imagify));
            V.v(imagifyCon);
            V.v(word_count_imagify);
            V.h(pasteImagifyCon);
            V.h(cameraImagifyCon);
            V.h(generateCon);
            V.h(thesaurizeCon);
            V.h(enhanceCon);
            V.h(extendCon);
            V.h(extendBtnCon);
            V.h(melodifyCon);
            V.h(musicCreditsBtn);
            V.c(creditsHeaderBtn,!userItem.hasSubscription());
            generateButtonImg.setImageDrawable(S.d(activity, R.drawable.imagify_white));
            // A restored imagify mode drops any earlier description and puts the example text back
            // into addDescriptionTxt.
            imagifyDescriptionText = null;
            addDescriptionTxt.setText(S.t(activity, R.string.imagify_example));
        }

        //====== MELODIFY MODE
        if(currentMode == 5){
            generateBtnTxt.setText(S.t(activity, R.string.melodify));
            V.v(melodifyCon);
            V.v(word_count_melodify);
            V.h(pasteMelodifyCon);
            V.h(cameraMelodifyCon);
            V.h(generateCon);
            V.h(thesaurizeCon);
            V.h(enhanceCon);
            V.h(extendCon);
            V.h(extendBtnCon);
            V.h(imagifyCon);
            V.v(musicCreditsBtn);
            V.h(creditsHeaderBtn);
            melodifyCreditsTxt.setText(String.valueOf(userItem.getMelodifyCredits()));
            // The switch image follows FastD.isMelodifyPlus, the stored setting, not any field of
            // this fragment.
            melodifyPlusSwitchImg.setImageResource(FastD.isMelodifyPlus(activity) ? R.drawable.switch_on : R.drawable.switch_off);
            generateButtonImg.setImageDrawable(S.d(activity, R.drawable.melodify_c1));
            showMelodifyPreviewSong();
        }

        //====== ANALYZE MODE
        else if(currentMode == 4) {
            generateBtnTxt.setText(S.t(activity, R.string.analyze));
            V.v(analyzeCon);
            V.h(imagifyCon);
            V.h(pasteAnalyzeCon);
            V.h(cameraAnalyzeCon);
            V.h(generateCon);
            V.h(thesaurizeCon);
            V.h(enhanceCon);
            V.h(extendCon);
            V.h(extendBtnCon);
            V.h(melodifyCon);
            V.h(musicCreditsBtn);
            V.c(creditsHeaderBtn,!userItem.hasSubscription());
            generateButtonImg.setImageDrawable(S.d(activity, R.drawable.analyze_white));
            // Like imagify, a restored analyze mode forgets the previous question and shows the
            // example prompt again.
            analysisQuestionText = null;
            askQuestionTxt.setText(S.t(activity, R.string.analysis_example));
        }

        //====== THESAURIZE MODE
        else if(currentMode == 6) {
            generateBtnTxt.setText(S.t(activity, R.string.thesaurize));
            V.v(thesaurizeCon);
            V.h(generateCon);
            V.h(enhanceCon);
            V.h(extendCon);
            V.h(imagifyCon);
            V.h(melodifyCon);
            V.h(musicCreditsBtn);
            V.c(creditsHeaderBtn,!userItem.hasSubscription());
            generateButtonImg.setImageDrawable(S.d(activity, R.drawable.thesaurize_icon_1));
        }
    }

    /**
     * Fetches the user's earlier poems, images, songs and books from the server when the local
     * poem count is 0.
     */
    private void getPastData(){
        // Without a network it returns before touching the flag, so a later init can still try.
        if(!Utils.isNetworkAvailable()) return;
        if(FastD.hasGotPastDataFromServer(activity)) return;
        // The flag is stored before the count request, so after this point the fetch is not
        // attempted again, whether it fails or the count is above 0.
        FastD.setPastDataFromServer(activity);
        PoemItem.getPoemsCountAsync(count -> {
            // A positive count means local poems exist and nothing is downloaded. The four
            // callbacks below are empty; this fragment does not use their results.
            if(count > 0) return;
            //===== GET ALL THE POEMS
            PoemItem.getLatestPoems(poems -> {

            });
            //===== GET ALL THE POEM IMAGES
            PoemImageItem.getLatestPoemImages(poemImages -> {

            });
            //===== GET ALL THE MUSIC LYRICS
            SongItem.getLatestSongs(500, songItems -> {

            });
            //===== GET ALL THE BOOKS
            BookItem.getLatestBooks(bookItems -> {

            });
        });
    }

    /**
     * Applies poemItem to the form and poet choices and the theme input, then redraws the header,
     * the three poet labels and the form label, and finally attaches the text watchers.
     */
    private void setData(){
        if(poemItem != null){
            // Free users keep a poem's poet only when it is Poet.POEMIFY and its form only when it
            // is FREE_FORM or HAIKU; otherwise the defaults apply. For example a LYRICS poem
            // reopened by a free user shows FREE_FORM. Premium users get both values back from the
            // poem.
            if (!UserItem.isPremium()) {
                if(poemItem.getPoet() != Poet.POEMIFY.getValue()) poetSelected = Poet.POEMIFY;
                if(poemItem.getPoetryStyle() != PoetryStyle.FREE_FORM.getValue() && poemItem.getPoetryStyle() != PoetryStyle.HAIKU.getValue())
                    poetryStyleSelected = PoetryStyle.FREE_FORM;
            }
            else {
                poetryStyleSelected = PoetryStyle.fromValue(poemItem.getPoetryStyle());
                poetSelected = Poet.fromValue(poemItem.getPoet());
            }
            // The watchers are attached only later in setInputListener, so this setText fires none
            // of them; the clear and suggestion buttons are therefore set by hand to match
            // non-empty text.
            themeInput.setText(poemItem.getThemeText());
            clearBtn.setVisibility(View.VISIBLE);
            V.h(suggestPromptCon);
        }
        setHeaderCredits();
        setPoeticInfluence();
        setEnhancedPoeticInfluence();
        setExtendPoeticInfluence();
        setPoemStyle();
        // Last step, after the theme text is in place. The views are freshly inflated on each
        // onCreateView, so watchers do not pile up on one field.
        setInputListener();
    }

    /**
     * Binds every view field from the inflated layout and wires all click listeners; the handlers
     * those listeners call read the bound fields and the state init sets afterwards.
     */
    private void getViews(View view){
        //===== FUNCTIONALITY VARIABLES
        themeInput = view.findViewById(R.id.theme_input);
        enterThemeCon = view.findViewById(R.id.enterThemeCon);
        selectFormNameTxt = view.findViewById(R.id.selectFormNameTxt);
        clearBtn = view.findViewById(R.id.clearBtn);
        poeticInfluencePoetName = view.findViewById(R.id.poeticInfluencePoetName);
        poeticInfluencePoetDescription = view.findViewById(R.id.poeticInfluencePoetDescription);
        selectFormDescriptionTxt = view.findViewById(R.id.selectFormDescriptionTxt);
        poeticInfluenceImg = view.findViewById(R.id.poeticInfluenceImg);
        word_count = view.findViewById(R.id.word_count);
        generateCon = view.findViewById(R.id.generateCon);
        enhanceCon = view.findViewById(R.id.enhanceCon);
        extendCon = view.findViewById(R.id.extendCon);

        generateBtnTxt = view.findViewById(R.id.generateBtnTxt);
        enhanceInputEditText = view.findViewById(R.id.enhanceInputEditText);
        extendInputEditText = view.findViewById(R.id.extendInputEditText);
        thesaurizeInputEditText = view.findViewById(R.id.thesaurizeInputEditText);

        enhanceClearBtn = view.findViewById(R.id.enhanceClearBtn);
        thesaurizeClearBtn = view.findViewById(R.id.thesaurizeClearBtn);
        extendClearBtn = view.findViewById(R.id.extendClearBtn);
        word_count_enhance = view.findViewById(R.id.word_count_enhance);
        word_count_extend = view.findViewById(R.id.word_count_extend);
        enhanceBtnCon = view.findViewById(R.id.enhanceBtnCon);
        extendBtnCon = view.findViewById(R.id.extendBtnCon);
        enhanceBackBtn = view.findViewById(R.id.enhanceBackBtn);
        extendBackBtn = view.findViewById(R.id.extendBackBtn);
        totalCreditsTxt = view.findViewById(R.id.totalCreditsTxt);
        creditsHeaderBtn = view.findViewById(R.id.creditsHeaderBtn);
        creditsImg = view.findViewById(R.id.creditsImg);

        imagifyCon = view.findViewById(R.id.imagifyCon);
        imagifyInputEditText = view.findViewById(R.id.imagifyInputEditText);
        melodifyInputEditText = view.findViewById(R.id.melodifyInputEditText);
        imagifyClearBtn = view.findViewById(R.id.imagifyClearBtn);
        melodifyClearBtn = view.findViewById(R.id.melodifyClearBtn);
        word_count_imagify = view.findViewById(R.id.word_count_imagify);
        word_count_melodify = view.findViewById(R.id.word_count_melodify);
        generatePoemBtn = view.findViewById(R.id.generatePoemBtn);
        selectModeBtn = view.findViewById(R.id.selectModeBtn);
        poeticInfluenceCon = view.findViewById(R.id.poeticInfluenceCon);
        selectFormCon = view.findViewById(R.id.selectFormCon);
        pasteEnhanceCon = view.findViewById(R.id.pasteEnhanceCon);
        pasteExtendCon = view.findViewById(R.id.pasteExtendCon);
        analyzeCon = view.findViewById(R.id.analyzeCon);
        thesaurizeCon = view.findViewById(R.id.thesaurizeCon);
        word_count_analyze = view.findViewById(R.id.word_count_analyze);
        analyzeInputEditText = view.findViewById(R.id.analyzeInputEditText);
        analyzeClearBtn = view.findViewById(R.id.analyzeClearBtn);
        enhancePoeticInfluenceImg = view.findViewById(R.id.enhancePoeticInfluenceImg);
        enhancePoeticInfluenceTxt = view.findViewById(R.id.enhancePoeticInfluenceTxt);
        generateButtonImg = view.findViewById(R.id.generateButtonImg);
        extendPoeticInfluenceImg = view.findViewById(R.id.extendPoeticInfluenceImg);
        extendPoeticInfluenceTxt = view.findViewById(R.id.extendPoeticInfluenceTxt);
        pasteImagifyCon = view.findViewById(R.id.pasteImagifyCon);
        pasteAnalyzeCon = view.findViewById(R.id.pasteAnalyzeCon);
        askQuestionTxt = view.findViewById(R.id.askQuestionTxt);
        addDescriptionTxt = view.findViewById(R.id.addDescriptionTxt);
        suggestPromptCon = view.findViewById(R.id.suggestPromptCon);
        pasteMelodifyCon = view.findViewById(R.id.pasteMelodifyCon);

        selectModePoemifyHighlight = view.findViewById(R.id.selectModePoemifyHighlight);
        selectModePoemifyTxt = view.findViewById(R.id.selectModePoemifyTxt);
        selectModePoemifyDivider = view.findViewById(R.id.selectModePoemifyDivider);

        selectModeImagifyHighlight = view.findViewById(R.id.selectModeImagifyHighlight);
        selectModeImagifyTxt = view.findViewById(R.id.selectModeImagifyTxt);
        selectModeImagifyDivider = view.findViewById(R.id.selectModeImagifyDivider);

        selectModeEnhanceHighlight = view.findViewById(R.id.selectModeEnhanceHighlight);
        selectModeEnhanceTxt = view.findViewById(R.id.selectModeEnhanceTxt);
        selectModeEnhanceDivider = view.findViewById(R.id.selectModeEnhanceDivider);

        selectModeExtendHighlight = view.findViewById(R.id.selectModeExtendHighlight);
        selectModeExtendTxt = view.findViewById(R.id.selectModeExtendTxt);
        selectModeExtendDivider = view.findViewById(R.id.selectModeExtendDivider);

        selectModeAnalyzeHighlight = view.findViewById(R.id.selectModeAnalyzeHighlight);
        selectModeThesaurizeHighlight = view.findViewById(R.id.selectModeThesaurizeHighlight);
        selectModeAnalyzeTxt = view.findViewById(R.id.selectModeAnalyzeTxt);
        selectModeThesaurizeTxt = view.findViewById(R.id.selectModeThesaurizeTxt);
        selectModeAnalyzeDivider = view.findViewById(R.id.selectModeAnalyzeDivider);
        cameraImagifyCon = view.findViewById(R.id.cameraImagifyCon);
        cameraEnhanceCon = view.findViewById(R.id.cameraEnhanceCon);
        cameraExtendCon = view.findViewById(R.id.cameraExtendCon);
        cameraAnalyzeCon = view.findViewById(R.id.cameraAnalyzeCon);



        selectModeMelodifyHighlight = view.findViewById(R.id.selectModeMelodifyHighlight);
        selectModeMelodifyTxt = view.findViewById(R.id.selectModeMelodifyTxt);
        selectModeMelodifyDivider = view.findViewById(R.id.selectModeMelodifyDivider);

        melodifyCon = view.findViewById(R.id.melodifyCon);
        cameraMelodifyCon = view.findViewById(R.id.cameraMelodifyCon);
        melodifyMusicGenresTxt = view.findViewById(R.id.melodifyMusicGenresTxt);
        melodifyPreviewSongPlayIcon = view.findViewById(R.id.melodifyPreviewSongPlayIcon);
        melodifyPreviewSongPauseIcon = view.findViewById(R.id.melodifyPreviewSongPauseIcon);
        melodifyPreviewSongTitleTxt = view.findViewById(R.id.melodifyPreviewSongTitleTxt);

        melodifyPreviewSongMusicGenreTxt = view.findViewById(R.id.melodifyPreviewSongMusicGenreTxt);
        melodifyPreviewSongsCon = view.findViewById(R.id.melodifyPreviewSongsCon);
        melodifySelectMusicGenresBtnCon = view.findViewById(R.id.melodifySelectMusicGenresBtnCon);
        melodifyPreviewSongImg = view.findViewById(R.id.melodifyPreviewSongImg);
        musicCreditsBtn = view.findViewById(R.id.musicCreditsBtn);
        melodifyCreditsTxt = view.findViewById(R.id.melodifyCreditsTxt);
        modeNavigatorCon = view.findViewById(R.id.modeNavigatorCon);

        cameraThesaurizeCon = view.findViewById(R.id.cameraThesaurizeCon);
        pasteThesaurizeCon = view.findViewById(R.id.pasteThesaurizeCon);
        thesaurizeTextCon = view.findViewById(R.id.thesaurizeTextCon);
        copyThesaurizeCon = view.findViewById(R.id.copyThesaurizeCon);
        thesaurizeTextScroll = view.findViewById(R.id.thesaurizeTextScroll);
        melodifyPlusSwitchImg = view.findViewById(R.id.melodifyPlusSwitchImg);
        profileIndicatorCon = view.findViewById(R.id.profileIndicatorCon);


        //====== CREDITS BUTTON
        creditsHeaderBtn.setOnClickListener(view1 -> {
            // Highlights are turned off before leaving the screen. The null check covers the case
            // where init returned early for a missing user and never created the helper.
            if(explainHighlightViewHelper != null) explainHighlightViewHelper.setCanShowHighlight(false);
            CreditsFragment.go(activity);
        });

        //====== ENHANCE LAYOUT
        view.findViewById(R.id.tryAgainEnhanceBtn).setOnClickListener(view1 -> {
            onTryAgainEnhanceBtn();
        });
        view.findViewById(R.id.copyEnhanceTxtBtn).setOnClickListener(view1 -> {
            onCopyEnhancedTxtBtn();
        });
        view.findViewById(R.id.pasteEnhanceBtn).setOnClickListener(view1 -> {
            onPasteEnhanceBtn();
        });
        view.findViewById(R.id.exportEnhanceTxtBtn).setOnClickListener(view1 -> {
            onExportEnhanceBtn();
        });

        //====== EXTEND LAYOUT
        view.findViewById(R.id.tryAgainExtendBtn).setOnClickListener(view1 -> {
            onTryAgainExtendBtn();
        });
        view.findViewById(R.id.copyExtendTxtBtn).setOnClickListener(view1 -> {
            onCopyExtendTxtBtn();
        });

        view.findViewById(R.id.pasteExtendBtn).setOnClickListener(view1 -> {
            onPasteExtendBtn();
        });

        view.findViewById(R.id.exportExtendBtn).setOnClickListener(view1 -> {
            onExtendExportBtn();
        });
        view.findViewById(R.id.pasteImagifyBtn).setOnClickListener(view1 -> {
            onPasteImagifyBtn();
        });
        view.findViewById(R.id.cameraImagifyBtn).setOnClickListener(view1 -> {
            onCameraImagifyBtn();
        });
        view.findViewById(R.id.cameraAnalyzeBtn).setOnClickListener(view1 -> {
            onCameraAnalyzeBtn();
        });
        view.findViewById(R.id.cameraEnhanceBtn).setOnClickListener(view1 -> {
            onCameraEnhanceBtn();
        });
        view.findViewById(R.id.cameraExtendBtn).setOnClickListener(view1 -> {
            onCameraExtendBtn();
        });

        view.findViewById(R.id.pasteMelodifyBtn).setOnClickListener(view1 -> {
            onPasteMelodifyBtn();
        });
        view.findViewById(R.id.cameraMelodifyBtn).setOnClickListener(view1 -> {
            onCameraMelodifyBtn();
        });

        view.findViewById(R.id.cameraThesaurizeBtn).setOnClickListener(view1 -> {
            onCameraThesaurizeBtn();
        });

        view.findViewById(R.id.pasteThesaurizeBtn).setOnClickListener(view1 -> {
            onPasteThesaurizeBtn();
        });


        view.findViewById(R.id.copyThesaurizeBtn).setOnClickListener(view1 -> {
            copyThesaurizeText();
        });


        view.findViewById(R.id.melodifySelectMusicStyleBtn).setOnClickListener(view1 -> {
            onMelodifySelectMusicStyleBtn();
        });

        view.findViewById(R.id.pasteAnalyzeBtn).setOnClickListener(view1 -> {
            onPasteAnalyzeBtn();
        });
        view.findViewById(R.id.askQuestionBtn).setOnClickListener(view1 -> {
            onAskQuestionBtn();
        });
        view.findViewById(R.id.addDescriptionBtn).setOnClickListener(view1 -> {
            onAddDescriptionBtn();
        });

        view.findViewById(R.id.enhancePoeticInfluenceBtn).setOnClickListener(view1 -> {
            onSelectEnhancePoetBtn();
        });
        view.findViewById(R.id.extendPoeticInfluenceBtn).setOnClickListener(view1 -> {
            onSelectExtendPoetBtn();
        });


        selectModeBtn.setOnClickListener(view1 -> onSelectModeBtn());

        extendBackBtn.setOnClickListener(view1 -> onExtendBackBtn());

        enhanceBackBtn.setOnClickListener(view1 -> onEnhanceBackBtn());


        melodifyPlusSwitchImg.setOnClickListener(view1 -> onMelodifySwitchBtn());

        view.findViewById(R.id.melodifyPlusInfoBtn).setOnClickListener(view1 -> {
            onMelodifyPlusInfoBtn();
        });

        // Navigator taps pass fixed mode numbers: 0 generate, 1 imagify, 2 enhance, 3 extend, 4
        // analyze, 5 melodify, 6 thesaurize; init false lets onModeSelected ignore a tap on the
        // active mode.
        view.findViewById(R.id.selectModePoemifyBtn).setOnClickListener(view1 -> onModeSelected(0, false));

        view.findViewById(R.id.selectModeImagifyBtn).setOnClickListener(view1 -> onModeSelected(1, false));

        view.findViewById(R.id.selectModeEnhanceBtn).setOnClickListener(view1 -> onModeSelected(2, false));

        view.findViewById(R.id.selectModeExtendBtn).setOnClickListener(view1 -> onModeSelected(3, false));

        view.findViewById(R.id.selectModeAnalyzeBtn).setOnClickListener(view1 -> onModeSelected(4, false));

        view.findViewById(R.id.selectModeMelodifyBtn).setOnClickListener(view1 -> onModeSelected(5, false));

        view.findViewById(R.id.selectModeThesaurizeBtn).setOnClickListener(view1 -> onModeSelected(6, false));

        view.findViewById(R.id.melodifyNextPreviewSongBtn).setOnClickListener(view1 -> {
            onMelodifyNextPreviewSongBtn();
        });

        view.findViewById(R.id.melodifyPreviewSongPlayBtn).setOnClickListener(view1 -> {
            onMelodifyPreviewSongPlayBtn();
        });

        generatePoemBtn.setOnClickListener(view1 -> onGenerateBtn());

        view.findViewById(R.id.selectStyleBtn).setOnClickListener(view1 -> onSelectStyleBtn());

        view.findViewById(R.id.poeticInfluenceBtn).setOnClickListener(view1 -> onSelectPoetBtn());

        view.findViewById(R.id.suggestPromptBtn).setOnClickListener(view1 -> onSuggestPromptBtn());

        clearBtn.setOnClickListener(view1 -> onClearTextBtn());

        enhanceClearBtn.setOnClickListener(view1 -> onEnhanceClearBtn());

        thesaurizeClearBtn.setOnClickListener(view1 -> onThesaurizeClearBtn());

        extendClearBtn.setOnClickListener(view1 -> onExtendClearBtn());

        imagifyClearBtn.setOnClickListener(view1 -> onImagifyClearBtn());

        analyzeClearBtn.setOnClickListener(view1 -> onAnalyzeClearBtn());

        melodifyClearBtn.setOnClickListener(view1 -> onMelodifyClearBtn());

        musicCreditsBtn.setOnClickListener(view1 -> onMelodifyCreditsBtn());

        menuBtn = view.findViewById(R.id.menuBtn);
        menuBtn.setOnClickListener(view1 -> onMenuBtn());

        //===== BOTTOM BAR BUTTONS

        view.findViewById(R.id.libraryBottomBarBtn).setOnClickListener(view1 -> {
            if(explainHighlightViewHelper != null) explainHighlightViewHelper.setCanShowHighlight(false);
            LibraryFragment.go(activity, false);
        });

        view.findViewById(R.id.profileBottomBarBtn).setOnClickListener(view1 -> {
            if(explainHighlightViewHelper != null) explainHighlightViewHelper.setCanShowHighlight(false);
            AccountFragment.go(activity);
        });
        view.findViewById(R.id.homeBottomBarBtn).setOnClickListener(view1 -> {
            if(explainHighlightViewHelper != null) explainHighlightViewHelper.setCanShowHighlight(false);
            HomeFragment.go(activity);
        });

        // The create button of the bottom bar stays on this screen and returns to mode 0 instead
        // of navigating away.
        view.findViewById(R.id.createBottomBarBtn).setOnClickListener(view1 -> {
            if(explainHighlightViewHelper != null) explainHighlightViewHelper.setCanShowHighlight(false);
            onModeSelected(0, false);
        });

    }



    /**
     * Attaches one TextWatcher per input. Only onTextChanged does work: it updates a character
     * counter where there is one and toggles the clear button against the paste and camera
     * shortcuts depending on whether the field is empty.
     */
    private void setInputListener() {
        themeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is 500 minus the length, e.g. 120 characters gives "380 characters
                // left". The limit is only shown here, not enforced.
                int length = s.length();
                if (length > 0) {
                    String wordCountText = (500 - length) + " characters left";
                    word_count.setText(wordCountText);
                    clearBtn.setVisibility(View.VISIBLE);
                    V.h(suggestPromptCon);
                } else {
                    word_count.setText("Max 500 characters");
                    clearBtn.setVisibility(View.GONE);
                    V.v(suggestPromptCon);
                }
            }



            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        enhanceInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 2000 is the budget shown for enhance, extend, imagify and analyze; 1500 typed
                // characters read "500 characters left". A non-empty field hides the paste and
                // camera shortcuts because there is already text.
                if(s.toString().length() > 0){
                    String wordCountText = (2000 - s.toString().length()) + " characters left";
                    word_count_enhance.setText(wordCountText);
                    V.v(enhanceClearBtn);
                    V.h(pasteEnhanceCon);
                    V.h(cameraEnhanceCon);
                }
                else {
                    word_count_enhance.setText("Max 2000 characters");
                    V.h(enhanceClearBtn);
                    V.v(pasteEnhanceCon);
                    V.v(cameraEnhanceCon);
                }

            }



            @Override
            public void afterTextChanged(Editable s) {

            }


        });


        thesaurizeInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Thesaurize has no counter; only the clear, paste and camera controls follow
                // whether the field is empty.
                if(!s.toString().isEmpty()){
                    V.v(thesaurizeClearBtn);
                    V.h(pasteThesaurizeCon);
                    V.h(cameraThesaurizeCon);

                }
                else {
                    V.h(thesaurizeClearBtn);
                    V.v(pasteThesaurizeCon);
                    V.v(cameraThesaurizeCon);
                }

            }



            @Override
            public void afterTextChanged(Editable s) {

            }


        });



        extendInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().isEmpty()){
                    String wordCountText = (2000 - s.toString().length()) + " characters left";
                    word_count_extend.setText(wordCountText);
                    V.v(extendClearBtn);
                    V.h(pasteExtendCon);
                    V.h(cameraExtendCon);
                }
                else {
                    word_count_extend.setText("Max 2000 characters");
                    V.h(extendClearBtn);
                    V.v(pasteExtendCon);
                    V.v(cameraExtendCon);
                }

            }



            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        imagifyInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Imagify sets the clear button with setVisibility: VISIBLE for non-empty text,
                // GONE for empty.
                if(!s.toString().isEmpty()){
                    String wordCountText = (2000 - s.toString().length()) + " characters left";
                    word_count_imagify.setText(wordCountText);
                    imagifyClearBtn.setVisibility(View.VISIBLE);
                    V.h(pasteImagifyCon);
                    V.h(cameraImagifyCon);
                }
                else {
                    word_count_imagify.setText("Max 2000 characters");
                    imagifyClearBtn.setVisibility(View.GONE);
                    V.v(pasteImagifyCon);
                    V.v(cameraImagifyCon);
                }

            }



            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        melodifyInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast fires only when the length is exactly 1250, so typing from 1249 to
                // 1250 shows it, while a paste that jumps from 0 to 1300 characters does not.
                // There is no counter in this mode.
                if(s.toString().length() == 1250){
                    Utils.showToast(activity, "Max characters reached");
                }
                if(!s.toString().isEmpty()){
                    melodifyClearBtn.setVisibility(View.VISIBLE);
                    V.h(pasteMelodifyCon);
                    V.h(cameraMelodifyCon);

                }
                else {
                    melodifyClearBtn.setVisibility(View.GONE);
                    V.v(pasteMelodifyCon);
                    V.v(cameraMelodifyCon);
                }

            }



            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        analyzeInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() > 0){
                    String wordCountText = (2000 - s.toString().length()) + " characters left";
                    word_count_analyze.setText(wordCountText);
                    analyzeClearBtn.setVisibility(View.VISIBLE);
                    V.h(pasteAnalyzeCon);
                    V.h(cameraAnalyzeCon);
                }
                else {
                    word_count_analyze.setText("Max 2000 characters");
                    analyzeClearBtn.setVisibility(View.GONE);
                    V.v(pasteAnalyzeCon);
                    V.v(cameraAnalyzeCon);
                }

            }



            @Override
            public void afterTextChanged(Editable s) {

            }


        });
    }

    private void onAnalyzeClearBtn(){
        // setText("") fires the analyze watcher, which resets the counter and the clear, paste and
        // camera controls.
        analyzeInputEditText.setText("");
    }

    private void onMelodifyClearBtn(){
        melodifyInputEditText.setText("");
    }

    /**
     * Highlights are disabled first. Subscribers go to the melodify credits screen; everyone else
     * is sent to the pro promotion instead.
     */
    private void onMelodifyCreditsBtn(){
        explainHighlightViewHelper.setCanShowHighlight(false);
        if(userItem.hasSubscription()){
            MelodifyCreditsFragment.go(activity);
        }
        else {
            ProPromoFragment.go(activity);
        }
    }

    /**
     * Switches modes from the navigator, the mode dialog or getPoem. Unless init is true, choosing
     * the current mode does nothing. Any preview song and any running TypingHelper animation are
     * stopped first, so neither carries over into the new mode.
     */
    private void onModeSelected(int mode, boolean init){
        if(!init && currentMode == mode) return;
        stopPreviewSong();
        TypingHelper.stopTyping();
        // Every branch has the same shape: only the chosen tab's highlight card goes to V.v and
        // the other six to V.h, the chosen label is white, and unchosen labels are white in dark
        // theme and gray_dim in light theme.
        if(mode == 0){
            V.v(selectModePoemifyHighlight);
            V.h(selectModeImagifyHighlight);
            V.h(selectModeMelodifyHighlight);
            V.h(selectModeEnhanceHighlight);
            V.h(selectModeExtendHighlight);
            V.h(selectModeAnalyzeHighlight);
            V.h(selectModeThesaurizeHighlight);

            selectModePoemifyTxt.setTextColor(S.c(activity,R.color.white));
            selectModeImagifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeEnhanceTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeExtendTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeAnalyzeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeMelodifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeThesaurizeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));

            // Each branch passes to V.h the divider named for the chosen tab and the one named for
            // the tab before it in the order poemify, imagify, melodify, enhance, extend, analyze,
            // thesaurize, and the rest to V.v. For example mode 2 passes the melodify and enhance
            // dividers; mode 0 has no earlier tab and thesaurize has no divider field.
            V.h(selectModePoemifyDivider);
            V.v(selectModeImagifyDivider);
            V.v(selectModeEnhanceDivider);
            V.v(selectModeExtendDivider);
            V.v(selectModeMelodifyDivider);
            V.v(selectModeAnalyzeDivider);
            // Ends with the per-mode method, which sets currentMode; on the init path it returns
            // immediately because currentMode already equals the mode.
            onGenerateOptionsBtn();
        }
        else if(mode == 1){
            V.h(selectModePoemifyHighlight);
            V.v(selectModeImagifyHighlight);
            V.h(selectModeMelodifyHighlight);
            V.h(selectModeEnhanceHighlight);
            V.h(selectModeExtendHighlight);
            V.h(selectModeAnalyzeHighlight);
            V.h(selectModeThesaurizeHighlight);

            selectModePoemifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeImagifyTxt.setTextColor(S.c(activity,R.color.white));
            selectModeEnhanceTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeExtendTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeAnalyzeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeMelodifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeThesaurizeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));



            V.h(selectModePoemifyDivider);
            V.h(selectModeImagifyDivider);
            V.v(selectModeEnhanceDivider);
            V.v(selectModeExtendDivider);
            V.v(selectModeMelodifyDivider);
            V.v(selectModeAnalyzeDivider);
            onImagifyBtn();
        }
        else if(mode == 5){
            V.h(selectModePoemifyHighlight);
            V.h(selectModeImagifyHighlight);
            V.v(selectModeMelodifyHighlight);
            V.h(selectModeEnhanceHighlight);
            V.h(selectModeExtendHighlight);
            V.h(selectModeAnalyzeHighlight);
            V.h(selectModeThesaurizeHighlight);

            selectModePoemifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeImagifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeEnhanceTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeExtendTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeAnalyzeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeThesaurizeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeMelodifyTxt.setTextColor(S.c(activity,R.color.white));


            V.v(selectModePoemifyDivider);
            V.h(selectModeImagifyDivider);
            V.v(selectModeEnhanceDivider);
            V.v(selectModeAnalyzeDivider);
            V.v(selectModeExtendDivider);
            V.h(selectModeMelodifyDivider);
            onMelodifyBtn();
        }

        else if(mode == 2){
            V.h(selectModePoemifyHighlight);
            V.h(selectModeImagifyHighlight);
            V.h(selectModeMelodifyHighlight);
            V.v(selectModeEnhanceHighlight);
            V.h(selectModeExtendHighlight);
            V.h(selectModeAnalyzeHighlight);
            V.h(selectModeThesaurizeHighlight);

            selectModePoemifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeImagifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeEnhanceTxt.setTextColor(S.c(activity,R.color.white));
            selectModeExtendTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeAnalyzeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeMelodifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeThesaurizeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));


            V.v(selectModePoemifyDivider);
            V.v(selectModeImagifyDivider);
            V.h(selectModeEnhanceDivider);
            V.v(selectModeExtendDivider);
            V.h(selectModeMelodifyDivider);
            V.v(selectModeAnalyzeDivider);
            onEnhanceOptionsBtn();
        }
        else if(mode == 3){
            V.h(selectModePoemifyHighlight);
            V.h(selectModeImagifyHighlight);
            V.h(selectModeMelodifyHighlight);
            V.h(selectModeEnhanceHighlight);
            V.v(selectModeExtendHighlight);
            V.h(selectModeAnalyzeHighlight);
            V.h(selectModeThesaurizeHighlight);

            selectModePoemifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeImagifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeEnhanceTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeExtendTxt.setTextColor(S.c(activity,R.color.white));
            selectModeAnalyzeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeMelodifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeThesaurizeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));


            V.v(selectModePoemifyDivider);
            V.v(selectModeImagifyDivider);
            V.h(selectModeEnhanceDivider);
            V.h(selectModeExtendDivider);
            V.v(selectModeMelodifyDivider);
            V.v(selectModeAnalyzeDivider);
            onExtendOptionsBtn();
        }

        else if(mode == 4) {
            V.h(selectModePoemifyHighlight);
            V.h(selectModeImagifyHighlight);
            V.h(selectModeMelodifyHighlight);
            V.h(selectModeEnhanceHighlight);
            V.h(selectModeExtendHighlight);
            V.v(selectModeAnalyzeHighlight);
            V.h(selectModeThesaurizeHighlight);


            selectModePoemifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeImagifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeEnhanceTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeExtendTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeAnalyzeTxt.setTextColor(S.c(activity,R.color.white));
            selectModeMelodifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeThesaurizeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));


            V.v(selectModePoemifyDivider);
            V.v(selectModeImagifyDivider);
            V.v(selectModeEnhanceDivider);
            V.h(selectModeExtendDivider);
            V.v(selectModeMelodifyDivider);
            V.h(selectModeAnalyzeDivider);
            onAnalyzeBtn();
        }

        else if(mode == 6) {
            V.h(selectModePoemifyHighlight);
            V.h(selectModeImagifyHighlight);
            V.h(selectModeMelodifyHighlight);
            V.h(selectModeEnhanceHighlight);
            V.h(selectModeExtendHighlight);
            V.h(selectModeAnalyzeHighlight);
            V.v(selectModeThesaurizeHighlight);


            selectModePoemifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeImagifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeEnhanceTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeExtendTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeAnalyzeTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeMelodifyTxt.setTextColor(isDarkTheme ? S.c(activity,R.color.white) : S.c(activity,R.color.gray_dim));
            selectModeThesaurizeTxt.setTextColor(S.c(activity,R.color.white));


            V.v(selectModePoemifyDivider);
            V.v(selectModeImagifyDivider);
            V.v(selectModeEnhanceDivider);
            V.v(selectModeExtendDivider);
            V.h(selectModeAnalyzeDivider);
            V.v(selectModeMelodifyDivider);
            onThesaurizeBtn();
        }
    }

    private void onImagifyClearBtn(){
        imagifyInputEditText.setText("");
    }

    /**
     * stopTyping runs before the field is rewritten, the same order used by every handler that
     * touches a field getPoem fills with TypingHelper.addTextLetterByLetter.
     */
    private void onExtendClearBtn(){
        TypingHelper.stopTyping();
        extendInputEditText.setText("");
    }
    /**
     * Besides clearing the input, puts the thesaurize area back from the result view to the input
     * view: the word scroll and copy button go to V.h, the input and its paste and camera buttons
     * to V.v.
     */
    private void onThesaurizeClearBtn(){
        TypingHelper.stopTyping();
        thesaurizeInputEditText.setText("");
        V.h(thesaurizeTextScroll);
        V.v(thesaurizeInputEditText);
        V.v(pasteThesaurizeCon);
        V.h(copyThesaurizeCon);
        V.v(cameraThesaurizeCon);

    }

    private void onEnhanceClearBtn(){
        TypingHelper.stopTyping();
        enhanceInputEditText.setText("");
        V.v(pasteEnhanceCon);
        V.v(cameraEnhanceCon);
    }

    private void onClearTextBtn(){
        themeInput.setText("");
    }

    private void onSuggestPromptBtn() {

        // Math.random() is in [0, 1), so the cast index runs from 0 to size minus 1; with 10
        // suggestions, 0.57 gives index 5. The prompt is lowercased and its first character
        // uppercased, e.g. "A Calm SEA" becomes "A calm sea"; each suggestion needs at least one
        // character for substring(0, 1).
        String newTxt =Data.PROMPT_SUGGESTIONS.get( (int) (Math.random() * Data.PROMPT_SUGGESTIONS.size())).toLowerCase();
        newTxt = newTxt.substring(0, 1).toUpperCase() + newTxt.substring(1);
        // setText fires the theme watcher, which hides the suggestion button now that the field
        // has text.
        themeInput.setText(newTxt);
    }

    /**
     * Marks the poet and form how-to as seen even when the tap guard then blocks the dialog.
     * Highlights are paused while the picker is open and enabled again when a poet is chosen.
     */
    private void onSelectPoetBtn() {
        FastD.setPoetFormHowToSeen(activity);
        if (!canShowSelectPoet) return;
        canShowSelectPoet = false;
        explainHighlightViewHelper.setCanShowHighlight(false);
        new Handler().postDelayed(() -> canShowSelectPoet = true, 1000);
        SelectPoeticInfluenceHelper.show(activity, poetSelected, selectedPoet -> {
            poetSelected = selectedPoet;
            setPoeticInfluence();
            explainHighlightViewHelper.setCanShowHighlight(true);
        });
    }

    /**
     * The enhance and extend pickers share canShowSelectPoet with the main picker, so a tap on any
     * one blocks all three for 1000 ms.
     */
    private void onSelectEnhancePoetBtn() {
        if (!canShowSelectPoet) return;
        canShowSelectPoet = false;
        new Handler().postDelayed(() -> canShowSelectPoet = true, 1000);
        SelectPoeticInfluenceHelper.show(activity, enhancedPoetSelected, selectedPoet -> {
            enhancedPoetSelected = selectedPoet;
            setEnhancedPoeticInfluence();
        });
    }

    private void onSelectExtendPoetBtn() {
        if (!canShowSelectPoet) return;
        canShowSelectPoet = false;
        new Handler().postDelayed(() -> canShowSelectPoet = true, 1000);
        SelectPoeticInfluenceHelper.show(activity,  extendPoetSelected, selectedPoet -> {
            extendPoetSelected = selectedPoet;
            setExtendPoeticInfluence();
        });
    }

    /**
     * No tap guard here. The how-to flag is stored and highlights paused; the chosen mode goes
     * through onModeSelected with init false, so picking the active mode changes nothing.
     */
    private void onSelectModeBtn() {
        FastD.setSelectModeHowToSeen(activity);
        explainHighlightViewHelper.setCanShowHighlight(false);
        SelectModeHelper.show(activity, newMode -> {
            explainHighlightViewHelper.setCanShowHighlight(true);
            onModeSelected(newMode, false);
        });
    }

    /**
     * LYRICS needs a music genre: the form is applied only after a genre is chosen, and a null
     * genre leaves the previous form in place. The genre goes into currentMelodifyMusicGenres and
     * FastD.setPoemFormSongLyricsMusicGenre, which getPoem reads back for mode 0.
     */
    private void onSelectStyleBtn() {
        if (!canShowSelectForm) return;
        canShowSelectForm = false;
        explainHighlightViewHelper.setCanShowHighlight(false);
        new Handler().postDelayed(() -> canShowSelectForm = true, 1000);
        SelectPoemStyleHelper.show(activity, poetryStyleSelected, selectedPoem -> {
            if(selectedPoem == PoetryStyle.LYRICS){
                SelectMusicGenreHelper.show(activity, true, musicGenre -> {
                    if(musicGenre == null) return;
                    currentMelodifyMusicGenres = musicGenre;
                    FastD.setPoemFormSongLyricsMusicGenre(activity, musicGenre);
                    poetryStyleSelected = selectedPoem;
                    setPoemStyle();
                    explainHighlightViewHelper.setCanShowHighlight(true);
                });
            }
            else {
                poetryStyleSelected = selectedPoem;
                setPoemStyle();
                explainHighlightViewHelper.setCanShowHighlight(true);
            }


        });
    }

    /**
     * Saves the extend text as a new poem and opens its preview. The id is the user id followed by
     * Utils.getTime(), and the poem is stored with Poet.POEMIFY and FREE_FORM whatever extend poet
     * was picked.
     */
    private void onExtendExportBtn(){
        TypingHelper.stopTyping();
        String poemID = userItem.getUserID() + Utils.getTime();
        PoemItem.addNew(poemID, "", extendInputEditText.getText().toString(), Poet.POEMIFY.getValue(), PoetryStyle.FREE_FORM.getValue());
        PreviewPoemFragment.go(activity, poemID);
    }

    /**
     * Puts back the text captured by onGenerateBtn before the extension and returns to the editing
     * state: back button and result buttons to V.h, counter to V.v.
     */
    private void onExtendBackBtn(){
        TypingHelper.stopTyping();
        extendInputEditText.setText(currentExtendedText);
        V.h(extendBackBtn);
        V.h(extendBtnCon);
        V.v(word_count_extend);
    }

    /**
     * Same as onExtendBackBtn for enhance: the field gets back currentEnhancedText, the input as
     * it was before enhancement.
     */
    private void onEnhanceBackBtn(){
        TypingHelper.stopTyping();
        enhanceInputEditText.setText(currentEnhancedText);
        V.h(enhanceBackBtn);
        V.h(enhanceBtnCon);
        V.v(word_count_enhance);
    }

    /**
     * Mirrors onExtendExportBtn with the enhance field's current text.
     */
    private void onExportEnhanceBtn(){
        TypingHelper.stopTyping();
        String poemID = userItem.getUserID() + Utils.getTime();
        PoemItem.addNew(poemID, "", enhanceInputEditText.getText().toString(), Poet.POEMIFY.getValue(), PoetryStyle.FREE_FORM.getValue());
        PreviewPoemFragment.go(activity, poemID);
    }

    private void onCopyEnhancedTxtBtn(){
        Utils.copyTextToClipboard(activity, enhanceInputEditText.getText().toString());
    }

    private void onCopyExtendTxtBtn(){
        Utils.copyTextToClipboard(activity, extendInputEditText.getText().toString());
    }

    /**
     * Try-again goes straight to getPoem, so it skips onGenerateBtn's tap guard, internet check
     * and empty check, and it resends currentExtendedText, the snapshot, not the field, which now
     * holds the result.
     */
    private void onTryAgainExtendBtn(){
        TypingHelper.stopTyping();
        getPoem();
    }

    /**
     * As for extend, the request uses currentEnhancedText saved before the first enhancement.
     */
    private void onTryAgainEnhanceBtn(){
        TypingHelper.stopTyping();
        getPoem();
    }

    /**
     * The per-mode methods share one pattern: return if already in the mode, set currentMode, pass
     * this mode's container to V.v and the others to V.h, set creditsHeaderBtn from the
     * subscription, clear the input and set the action label and icon. Clearing the input fires
     * its watcher, which resets the counter and shortcuts.
     */
    private void onImagifyBtn(){
        if(currentMode == 1) return;
        currentMode = 1;
        V.v(imagifyCon);
        V.h(generateCon);
        V.h(thesaurizeCon);
        V.h(enhanceCon);
        V.h(extendCon);
        V.h(extendBtnCon);
        V.h(analyzeCon);
        V.h(melodifyCon);
        V.v(word_count_imagify);
        V.h(musicCreditsBtn);
        V.c(creditsHeaderBtn,!userItem.hasSubscription());
        imagifyInputEditText.setText("");
        generateBtnTxt.setText(S.t(activity, R.string.imagify));
        generateButtonImg.setImageDrawable(S.d(activity, R.drawable.imagify_white));
    }

    private void onAnalyzeBtn(){
        if(currentMode == 4) return;
        currentMode = 4;
        V.v(analyzeCon);
        V.h(imagifyCon);
        V.h(generateCon);
        V.h(thesaurizeCon);
        V.h(enhanceCon);
        V.h(extendCon);
        V.h(extendBtnCon);
        V.h(melodifyCon);
        V.h(musicCreditsBtn);
        V.c(creditsHeaderBtn,!userItem.hasSubscription());
        analyzeInputEditText.setText("");
        generateBtnTxt.setText(S.t(activity, R.string.analyze));
        generateButtonImg.setImageDrawable(S.d(activity, R.drawable.analyze_white));
    }

    /**
     * Also drops any earlier result: the input field and its shortcuts go to V.v, the word scroll
     * and copy button to V.h.
     */
    private void onThesaurizeBtn(){
        if(currentMode == 6) return;
        currentMode = 6;
        V.v(thesaurizeCon);
        V.h(generateCon);
        V.h(enhanceCon);
        V.h(extendCon);
        V.h(imagifyCon);
        V.h(analyzeCon);
        V.h(melodifyCon);
        V.h(musicCreditsBtn);
        V.c(creditsHeaderBtn,!userItem.hasSubscription());
        V.v(pasteThesaurizeCon);
        V.v(cameraThesaurizeCon);
        V.v(thesaurizeInputEditText);
        V.h(thesaurizeTextScroll);
        V.h(copyThesaurizeCon);

        thesaurizeInputEditText.setText("");
        generateBtnTxt.setText(S.t(activity, R.string.thesaurize));
        generateButtonImg.setImageDrawable(S.d(activity, R.drawable.thesaurize_icon_1));
    }


    /**
     * In this mode musicCreditsBtn goes to V.v and creditsHeaderBtn to V.h, the opposite of the
     * other modes; the melodify count comes from userItem, and showMelodifyPreviewSong then picks
     * between the genre picker and the preview card.
     */
    private void onMelodifyBtn(){
        if(currentMode == 5) return;
        //===== CHECK IF THE MELODIFY PLUS IS SELECTED
        melodifyPlusSwitchImg.setImageResource(FastD.isMelodifyPlus(activity) ? R.drawable.switch_on : R.drawable.switch_off);
        currentMode = 5;
        V.v(melodifyCon);
        V.h(imagifyCon);
        V.h(generateCon);
        V.h(thesaurizeCon);
        V.h(enhanceCon);
        V.h(extendCon);
        V.h(extendBtnCon);
        V.h(analyzeCon);

        V.v(musicCreditsBtn);
        V.h(creditsHeaderBtn);
        melodifyCreditsTxt.setText(String.valueOf(userItem.getMelodifyCredits()));
        V.v(word_count_melodify);
        melodifyInputEditText.setText("");
        generateBtnTxt.setText(S.t(activity, R.string.melodify));
        generateButtonImg.setImageDrawable(S.d(activity, R.drawable.melodify_c1));
        showMelodifyPreviewSong();
    }

    /**
     * Resets enhance to its editing state: result buttons and back button to V.h, counter and
     * shortcuts to V.v.
     */
    private void onEnhanceOptionsBtn(){
        if(currentMode == 2) return;
        currentMode = 2;
        V.v(enhanceCon);
        V.h(generateCon);
        V.h(thesaurizeCon);
        V.h(extendCon);
        V.h(enhanceBtnCon);
        V.h(imagifyCon);
        V.h(analyzeCon);
        V.h(melodifyCon);
        V.h(musicCreditsBtn);
        V.c(creditsHeaderBtn,!userItem.hasSubscription());
        V.v(word_count_enhance);
        V.v(pasteEnhanceCon);
        V.v(cameraEnhanceCon);
        V.h(enhanceBackBtn);
        enhanceInputEditText.setText("");
        generateBtnTxt.setText(S.t(activity, R.string.enhance));
        generateButtonImg.setImageDrawable(S.d(activity, R.drawable.enhance_white_1));
    }

    /**
     * Same reset for extend, clearing any earlier extension from the field.
     */
    private void onExtendOptionsBtn(){
        if(currentMode == 3) return;
        currentMode = 3;
        V.h(generateCon);
        V.h(thesaurizeCon);
        V.h(enhanceCon);
        V.v(extendCon);
        V.h(extendBtnCon);
        V.h(imagifyCon);
        V.h(analyzeCon);
        V.h(melodifyCon);
        V.h(musicCreditsBtn);
        V.c(creditsHeaderBtn,!userItem.hasSubscription());
        V.v(word_count_extend);
        V.v(pasteExtendCon);
        V.v(cameraExtendCon);
        V.h(extendBackBtn);
        extendInputEditText.setText("");
        generateBtnTxt.setText(S.t(activity, R.string.extend));
        generateButtonImg.setImageDrawable(S.d(activity, R.drawable.extend_white_1));
    }


    /**
     * Unlike the other modes, switching back to generate keeps themeInput's text.
     */
    private void onGenerateOptionsBtn(){
        if(currentMode == 0) return;
        currentMode = 0;
        V.v(generateCon);
        V.h(thesaurizeCon);
        V.h(enhanceCon);
        V.h(extendCon);
        V.h(imagifyCon);
        V.h(analyzeCon);
        V.h(melodifyCon);
        V.h(musicCreditsBtn);
        V.c(creditsHeaderBtn,!userItem.hasSubscription());
        generateBtnTxt.setText(S.t(activity, R.string.app_name));
        generateButtonImg.setImageDrawable(S.d(activity, R.drawable.generate_white_1));
    }

    /**
     * A null result means the dialog was dismissed and the previous description stays; otherwise
     * the text is kept for getPoem's imagify request and replaces the example text.
     */
    private void onAddDescriptionBtn() {
       AddTextViewHelper.create(activity,  "", S.t(activity, R.string.add_description_about_poem),  2000,  result -> {
            if(result == null){
                return;
            }
            imagifyDescriptionText = result;
            addDescriptionTxt.setText(result);
        });
    }

    /**
     * Same for the analysis question, which getPoem sends with the analyze text and then clears.
     */
    private void onAskQuestionBtn() {
        AddTextViewHelper.create(activity,  "", S.t(activity, R.string.ask_question_about_poem), 2000,  result -> {
            if(result == null){
                return;
            }
            analysisQuestionText = result;
            askQuestionTxt.setText(result);
        });
    }

    /**
     * Entry point of the action button. The tap guard closes for 1000 ms before any check, so even
     * a tap that fails the internet or empty-input check blocks taps for the next second.
     */
    private void onGenerateBtn() {
        if(!canGeneratePoem) return;
        canGeneratePoem = false;
        new Handler().postDelayed(() -> {
            canGeneratePoem = true;
        }, 1000);

        if(!Utils.checkInternet(activity)) return;
        // Stops any typing animation, preview song and highlight before the request starts.
        TypingHelper.stopTyping();
        stopPreviewSong();
        explainHighlightViewHelper.setCanShowHighlight(false);

        if(currentMode == 0){
            // Every mode hides the keyboard through themeInput, then rejects an empty input with a
            // mode-specific toast.
            Utils.hideKeyboard(themeInput, activity);
            if(themeInput.getText().length() == 0){
                Utils.showToast(activity, R.string.write_poem_description);
                return;
            }
        } else if(currentMode == 2){
            Utils.hideKeyboard(themeInput, activity);
            if(enhanceInputEditText.getText().length() == 0){
                Utils.showToast(activity, R.string.enter_poem_enhance);
                return;
            }
            // The snapshot is taken only after the empty check passes; try-again and back rely on
            // it.
            currentEnhancedText = enhanceInputEditText.getText().toString();
        } else if(currentMode == 3){
            Utils.hideKeyboard(themeInput, activity);
            if(extendInputEditText.getText().length() == 0){
                Utils.showToast(activity, R.string.enter_poem_extend);
                return;
            }
            currentExtendedText = extendInputEditText.getText().toString();
        }
        else if(currentMode == 1){
            Utils.hideKeyboard(themeInput, activity);
            if(imagifyInputEditText.getText().length() == 0){
                Utils.showToast(activity, R.string.enter_poem_imagify);
                return;
            }
        }

        else if(currentMode == 5){
            Utils.hideKeyboard(themeInput, activity);
            if(melodifyInputEditText.getText().length() == 0){
                Utils.showToast(activity, R.string.enter_poem_melodify);
                return;
            }

        }

        else if(currentMode == 4){
            Utils.hideKeyboard(themeInput, activity);
            if(analyzeInputEditText.getText().length() == 0){
                Utils.showToast(activity, R.string.enter_poem_analyze);
                return;
            }
        }

        else if(currentMode == 6){
            Utils.hideKeyboard(themeInput, activity);
            if(thesaurizeInputEditText.getText().length() == 0){
                Utils.showToast(activity, R.string.enter_poem_thesaurize);
                return;
            }
        }

        // ===== SHOW UPGRADE MELODIFY MODE POPUP
        if(currentMode == 5 && !userItem.hasSubscription()){
            UpgradeMelodifyHelper.show(activity, true,  result -> {
                if(result) ProPromoFragment.go(activity);
            });
            return;
        }

        // ===== SHOW LOW MELODIFY CREDITS POPUP
        if(currentMode == 5 && !userItem.hasMelodifyCredits()){
            UpgradeMelodifyHelper.show(activity, false, result -> {
                if(result) MelodifyCreditsFragment.go(activity);
            });
            return;
        }

        // In mode 0 only, when ProPlanPopUpHelper.canShow() is true the pro plan popup comes
        // first, and getPoem runs once it answers, whatever the result.
        if(currentMode == 0 && ProPlanPopUpHelper.canShow()){
            new ProPlanPopUpHelper(activity).show(result -> {
                getPoem();
            });
            return;
        }
        else {
            getPoem();
        }
    }

    /**
     * Performs the request for currentMode and routes the result. It is reached from onGenerateBtn
     * and from the try-again buttons, and relies on currentEnhancedText and currentExtendedText
     * having been set by an earlier onGenerateBtn.
     */
    private void getPoem(){
        Print.e("getPoem");


        // ===== IF IMAGIFY MODE, NO SUBSCRIPTION AND PREMIUM CREDITS = 0, SHOW "PURCHASE" MODAL
        if(currentMode == 1 && !userItem.hasSubscription() && userItem.getPremiumCredits() == 0){
            UpgradePlanHelper.show(activity, true, result -> {
                if(result) ProPromoFragment.go(activity);
            });
            return;
        }

        // ===== CHECK IF USER CAN GENERATE A POEM
        if(!UserItem.canGenerate(activity, userItem)) return;

        // ===== SHOW INTERSTITIAL AD
         if(!UserItem.isPremium()) {
             // Non-premium users see an interstitial: in mode 0 only when Utils.coinFlip() is
             // true, in every other mode each time.
             if(currentMode == 0){
                 if(Utils.coinFlip()) activity.showInterstitialAd();
             }
             else activity.showInterstitialAd();

         }

        // Exactly one loading view is made, LoadingLongView for subscribers and LoadingView
        // otherwise; the other stays null so the callback destroys whichever exists.
        if(currentMode == 0){
            //===== SUBSCRIBERS GET THE LONG LOADING VIEW
            LoadingView loadingViewPoemify;
            LoadingLongView loadingLongView = null;
            if(userItem.hasSubscription()){
                loadingLongView = new LoadingLongView(activity);
                loadingViewPoemify = null;
            }
            else {
                loadingViewPoemify = new LoadingView(activity);
            }

            //===== USE THE SAVED MUSIC GENRE FOR SONG LYRICS
            String musicGenres = FastD.getPoemFormSongLyricsMusicGenre(activity);
            // A saved lyrics genre, when non-empty, replaces currentMelodifyMusicGenres; the genre
            // is sent with every mode 0 request, not only for LYRICS.
            if(!musicGenres.isEmpty()){
                currentMelodifyMusicGenres = musicGenres;
            }

            LoadingView finalLoadingView = loadingViewPoemify;
            LoadingLongView finalLoadingLongView = loadingLongView;
            //============= GET ONLINE POEM ================
            PoemItem.getOnlinePoem(themeInput.getText().toString(), poetryStyleSelected.getValue(), poetSelected.getValue(), currentMelodifyMusicGenres, responsePoem -> {
                Print.e("getPoem(). getOnlinePoem completed");
                // responsePoem is the id later passed to PoemItem.get and PreviewPoemFragment.go;
                // null means failure, which closes the loading view, restores credits and shows a
                // toast.
                if(responsePoem == null){
                    if(finalLoadingView != null) finalLoadingView.destroy();
                    if(finalLoadingLongView != null) finalLoadingLongView.destroy();
                    userItem.onGenerateFailRestoreCredits();
                    Utils.showToast(activity, R.string.something_went_wrong_try_again);
                    return;
                }

                // Lyrics go to melodify: onModeSelected(5) runs first because onMelodifyBtn clears
                // melodifyInputEditText, and only then is the poem text written. The local
                // poemItem here shadows the field.
                if(poetryStyleSelected == PoetryStyle.LYRICS){
                    PoemItem poemItem = PoemItem.get(responsePoem);
                    if(poemItem != null) {
                        onModeSelected(5, false);
                        melodifyInputEditText.setText(poemItem.getPoemText());
                    }
                }
                else {
                    //=========== PREVIEW THE POEM ============
                    Print.e("Going to Preview Poem Fragment");
                    PreviewPoemFragment.go(activity, responsePoem, currentMelodifyMusicGenres);
                }

                // On success the loading view is destroyed after navigation and the header credits
                // are redrawn.
                Print.e("Destroying loading view");
                if(finalLoadingView != null) finalLoadingView.destroy();
                if(finalLoadingLongView != null) finalLoadingLongView.destroy();
                setHeaderCredits();
            });
        }


        else if(currentMode == 2){
            LoadingView loadingView = new LoadingView(activity);
            //=============== GET ENHANCED POEM ================
            PoemItem.getEnhancedPoem(currentEnhancedText, enhancedPoetSelected.getValue(), responsePoem -> {
                Print.e("getEnhancedPoem(). getOnlinePoem completed");
                if(responsePoem == null){
                    loadingView.destroy();
                    userItem.onGenerateFailRestoreCredits();
                    Utils.showToast(activity, R.string.something_went_wrong_try_again);
                    return;
                }

                String newText = UtilsText.removeTrailingSpace(responsePoem);

                // The field is emptied before typing starts so the enhancement replaces the
                // original instead of following it.
                enhanceInputEditText.setText("");
                TypingHelper.addTextLetterByLetter(enhanceInputEditText, newText);

                V.v(enhanceBtnCon);
                V.h(word_count_enhance);

                V.h(pasteEnhanceCon);
                V.h(cameraEnhanceCon);

                V.v(enhanceBackBtn);
                Print.e("Destroying loading view");
                loadingView.destroy();

                setHeaderCredits();
            });
        }

        else if(currentMode == 3){
            LoadingView loadingView = new LoadingView(activity);
           //============ GET EXTENDED POEM IN ONLINE MODE ===================
            PoemItem.getExtendedPoem(currentExtendedText, extendPoetSelected.getValue(), responsePoem -> {
                Print.e("getExtendedPoem(). getOnlinePoem completed");
                if(responsePoem == null){
                    loadingView.destroy();
                    userItem.onGenerateFailRestoreCredits();
                    Utils.showToast(activity, R.string.something_went_wrong_try_again);
                    return;
                }

                String newText = UtilsText.removeTrailingSpace(responsePoem);

                // Extend keeps the original: the field becomes the snapshot plus two newlines and
                // the new lines are typed after them, e.g. "Roses are red" becomes "Roses are
                // red\n\n" followed by the extension.
                extendInputEditText.setText(currentExtendedText + "\n\n");
                TypingHelper.addTextLetterByLetter(extendInputEditText, newText);


                V.v(extendBtnCon);
                V.h(word_count_extend);

                V.h(pasteExtendCon);
                V.h(cameraExtendCon);

                V.v(extendBackBtn);
                Print.e("Destroying loading view");
                loadingView.destroy();

                setHeaderCredits();
            });
        }

        else if(currentMode == 1){
            // Imagify uses LoadingImageGeneration and sends the poem text with the optional
            // description; a null result shows try_other_poem instead of the generic error.
            LoadingImageGeneration loadingViewImagify = new LoadingImageGeneration(activity);

            String imagifyText = imagifyInputEditText.getText().toString();

            //===== GET POEM IMAGE DATA
            PoemItem.getPoemImage(activity, imagifyText, imagifyDescriptionText, result -> {
                Print.e("getImagifiedPoem(). get poem image completed");
                if(result  == null){
                    loadingViewImagify.destroy();
                    userItem.onGenerateFailRestoreCredits();
                    Utils.showToast(activity, R.string.try_other_poem);
                    return;
                }

                //=========== SHOW THE IMAGE ===========
                Print.e("Going to Imagify Fragment");
                // The result is saved first with PoemImageItem.addNew, and the returned id is
                // handed to ImagifyFragment together with the result.
                String imagifyItemId = PoemImageItem.addNew(userItem.getUserID(),imagifyText,result);
                ImagifyFragment.go(activity, null, imagifyItemId, result, -9999,true );

                Print.e("Destroying loading view");
                loadingViewImagify.destroy();
                setHeaderCredits();
            });
        }

        else if(currentMode == 5){
            // Melodify sends no request here and shows no loading view; it opens MelodifyFragment
            // with the lyrics and a genre. With no genre set, the genre picker opens first and a
            // null answer ends the flow.
            String lyricsText = melodifyInputEditText.getText().toString();
             if(currentMelodifyMusicGenres == null || currentMelodifyMusicGenres.isEmpty()){
                //===== SHOW SELECT SONG GENRE DIALOG
                 SelectMusicGenreHelper.show(activity, true, musicGenre -> {
                     if(musicGenre == null) return;
                     MelodifyFragment.go(activity, lyricsText, musicGenre, null, null);
                 });
             }
             else {
                 MelodifyFragment.go(activity, lyricsText, currentMelodifyMusicGenres, null, null);
             }
        }


        else if(currentMode == 4){
            LoadingView loadingView = new LoadingView(activity);
            String analyzeText = analyzeInputEditText.getText().toString();
            //===== GET POEM ANALYSIS
            PoemItem.getPoemAnalysis(analyzeText, analysisQuestionText, result -> {
                Print.e("getPoemAnalysis(). get poem analysis completed");
                if(result  == null){
                    loadingView.destroy();
                    userItem.onGenerateFailRestoreCredits();
                    Utils.showToast(activity, R.string.something_went_wrong_try_again);
                    return;
                }
                Print.e("Destroying loading view");
                loadingView.destroy();
                setHeaderCredits();
                // The question is copied out, then the field and label are reset, so the next
                // analysis starts without a question while the helper still receives this one.
                String questionText = analysisQuestionText;
                analysisQuestionText = null;
                askQuestionTxt.setText(S.t(activity, R.string.analysis_example));

                //=========== SHOW THE ANALYSIS ===========
                Print.e("Going to Preview Poem Fragment");
                // The analysis opens in a dialog helper with the original text and question; its
                // callback is empty.
                AnalysisTextViewHelper.create(activity,  userItem, analyzeText, questionText, result, result1 -> {
                });
            });
        }

        else if(currentMode == 6) {
            String thesaurizeText = thesaurizeInputEditText.getText().toString();
            // The helper lets the user pick words. A null result means cancelled, and then no
            // loading view is shown, no request is made and the credit is given back.
            ThesaurizeHelper.create(activity,  thesaurizeText, result -> {
                if(result ==null){
                    userItem.onGenerateFailRestoreCredits();
                    return;
                }
                LoadingView loadingView = new LoadingView(activity);
                //===== GET SYNONYMS FOR THE SELECTED WORDS
                PoemItem.getThesaurize(thesaurizeText, result, thesaurizedText -> {
                    Print.e("getThesaurize(). get thesaurize completed");
                    if(thesaurizedText  == null){
                        loadingView.destroy();
                        userItem.onGenerateFailRestoreCredits();
                        Utils.showToast(activity, R.string.something_went_wrong_try_again);
                        return;
                    }

                    // Logs each word with its synonym list, then builds the word view from the
                    // input text, the chosen words and the synonym map.
                    for (String key : thesaurizedText.keySet()) {
                        Print.e("thesaurizedText key: " + key + " value: " + thesaurizedText.get(key));
                    }
                    showThesaurizeResults(thesaurizeText, result, thesaurizedText);
                    loadingView.destroy();
                    setHeaderCredits();

                });

            });
        }
    }


    private void onMenuBtn(){
        // The menu uses the same 1000 ms tap guard as the pickers.
        if(!canShowMenu) return;
        canShowMenu = false;
        new Handler().postDelayed(() -> canShowMenu = true, 1000);
        MenuHelper.show(activity);
    }

    private void onMelodifyNextPreviewSongBtn(){
        // Stops the current song, moves to the next preview and plays it. The index wraps: with
        // three previews it goes 0, 1, 2, 0. Because the song was stopped first, the play
        // handler's isPlaying check is false and it starts the new song instead of stopping.
        stopPreviewSong();
        if(currentMelodifyPreviewSongIndex < MusicData.getPreviewSongItemsList().size() - 1){
            currentMelodifyPreviewSongIndex++;
        }
        else {
            currentMelodifyPreviewSongIndex = 0;
        }
        showMelodifyPreviewSong();
        onMelodifyPreviewSongPlayBtn();
    }


    private void onMelodifySwitchBtn(){

        // The switch changes no setting; it only shows the alert. Its image elsewhere always
        // follows FastD.isMelodifyPlus.
        Utils.showAlertMessage(activity, "For now, only Melodify Plus mode is supported.");

    }

    private void onMelodifyPlusInfoBtn(){
        // Shows the longer description and then stores that the info was seen.
        Utils.showAlertMessage(activity, R.string.melodify_plus_longer_description);
        FastD.setMelodifyPlusCreditsInfo(activity);
    }


    private void onMelodifyPreviewSongPlayBtn(){
        // Acts as a play and stop toggle: a playing song is stopped and nothing else happens.
        // isPlaying is wrapped in try/catch because MediaPlayer throws IllegalStateException in
        // some states; a failure is only logged and playback is tried anyway.
        if(melodifyPreviewSongMediaPlayer == null) melodifyPreviewSongMediaPlayer = new MediaPlayer();
        try {
            if(melodifyPreviewSongMediaPlayer.isPlaying()){
                stopPreviewSong();
                return;
            }

        }catch (Exception e){
            e.printStackTrace();

        }
        // Plays the current preview, swaps the play icon for the pause icon, starts the 500 ms
        // poll in onPreviewSongPlaying and copies the song's lyrics into the melodify input.
        MusicData.PreviewSongItem item = (MusicData.PreviewSongItem) MusicData.getPreviewSongItemsList().get(currentMelodifyPreviewSongIndex);
        Utils.playMedia(melodifyPreviewSongMediaPlayer, item.audioUrl);
        V.h(melodifyPreviewSongPlayIcon);
        V.v(melodifyPreviewSongPauseIcon);
        onPreviewSongPlaying();
        melodifyInputEditText.setText(item.lyrics);
    }


    private void onMelodifySelectMusicStyleBtn(){
        explainHighlightViewHelper.setCanShowHighlight(false);
        // A chosen genre is stored and shown; a dismissed picker keeps the genre and only redraws
        // the melodify plus switch image.
        SelectMusicGenreHelper.show(activity, false, musicGenre -> {
            if(musicGenre == null){
                melodifyPlusSwitchImg.setImageResource(FastD.isMelodifyPlus(activity) ? R.drawable.switch_on : R.drawable.switch_off);
                return;
            }
            currentMelodifyMusicGenres = musicGenre;
            melodifyMusicGenresTxt.setText(musicGenre);
        });
    }

    /**
     * Polls every 500 ms while the song plays. When isPlaying turns false the player is stopped
     * and the play icon comes back, which ends the chain of posted checks; a null player after
     * onDestroy also ends it.
     */
    private void onPreviewSongPlaying(){
        if(melodifyPreviewSongMediaPlayer == null) return;
        try {
            if(melodifyPreviewSongMediaPlayer.isPlaying()){
                new Handler().postDelayed(this::onPreviewSongPlaying, 500);
            }
            else {
                melodifyPreviewSongMediaPlayer.stop();
                V.v(melodifyPreviewSongPlayIcon);
                V.h(melodifyPreviewSongPauseIcon);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Subscribers get the genre picker, with the chosen genre shown when there is one; others get
     * the preview card for the song at currentMelodifyPreviewSongIndex with its title, genre and
     * image.
     */
    private void showMelodifyPreviewSong(){
        //===== SHOW THE SELECTED MUSIC GENRE
        if(userItem.hasSubscription()){
            V.v(melodifySelectMusicGenresBtnCon);
            V.h(melodifyPreviewSongsCon);
            if(currentMelodifyMusicGenres != null && !currentMelodifyMusicGenres.isEmpty()){
                melodifyMusicGenresTxt.setText(currentMelodifyMusicGenres);
            }
        }
        else {
            V.h(melodifySelectMusicGenresBtnCon);
            V.v(melodifyPreviewSongsCon);
            MusicData.PreviewSongItem item = (MusicData.PreviewSongItem) MusicData.getPreviewSongItemsList().get(currentMelodifyPreviewSongIndex);
            melodifyPreviewSongTitleTxt.setText(item.getTitle());
            melodifyPreviewSongMusicGenreTxt.setText(item.musicGenre);
            Utils.loadImage(melodifyPreviewSongImg, item.imageUrl);
        }
    }

    /**
     * Premium users see the chosen poet's name, description and image, with robot_logo_trans_0
     * used when the poet is Poet.POEMIFY. Others always see the POEMIFY description, the app name
     * and that logo, whatever poetSelected holds.
     */
    private void setPoeticInfluence(){
        if(UserItem.isPremium()){
            String poetName = Poet.getPoetName(poetSelected, activity);
            String poetDesc = Poet.getPoetDescription(poetSelected, activity);
            int poetImgRes = Poet.getPoetImageRes(poetSelected);
            poeticInfluencePoetName.setText(poetName);
            poeticInfluencePoetDescription.setText(poetDesc);
            poeticInfluenceImg.setImageDrawable(S.d(activity, poetImgRes));
            if(poetSelected == Poet.POEMIFY)  poeticInfluenceImg.setImageDrawable(S.d(activity, R.drawable.robot_logo_trans_0));
        } else {
            String poetDesc = Poet.getPoetDescription(Poet.POEMIFY, activity);
            poeticInfluencePoetDescription.setText(poetDesc);
            poeticInfluencePoetName.setText(activity.getText(R.string.app_name));
            poeticInfluenceImg.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.robot_logo_trans_0));
        }
    }

    /**
     * Same split for the enhance label, which has no description and uses R.drawable.robot_logo
     * for free users.
     */
    private void setEnhancedPoeticInfluence(){
        if(UserItem.isPremium()){
            String poetName = Poet.getPoetName(enhancedPoetSelected, activity);
            int poetImgRes = Poet.getPoetImageRes(enhancedPoetSelected);
            enhancePoeticInfluenceTxt.setText(poetName);
            enhancePoeticInfluenceImg.setImageDrawable(S.d(activity, poetImgRes));
        }
        else {
            enhancePoeticInfluenceTxt.setText(activity.getText(R.string.app_name));
            enhancePoeticInfluenceImg.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.robot_logo));
        }
    }

    private void setExtendPoeticInfluence(){
        if(UserItem.isPremium()){
            String poetName = Poet.getPoetName(extendPoetSelected, activity);
            int poetImgRes = Poet.getPoetImageRes(extendPoetSelected);
            extendPoeticInfluenceTxt.setText(poetName);
            extendPoeticInfluenceImg.setImageDrawable(S.d(activity, poetImgRes));
        }
        else {
            extendPoeticInfluenceTxt.setText(activity.getText(R.string.app_name));
            extendPoeticInfluenceImg.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.robot_logo));
        }
    }

    /**
     * Premium users get the full form name and a description that can include
     * currentMelodifyMusicGenres; others get the free-to-use variants from PoetryStyle.
     */
    private void setPoemStyle(){
        if(UserItem.isPremium()){
            String poemTitle = PoetryStyle.getPoemFormName(poetryStyleSelected, activity);
            selectFormNameTxt.setText(poemTitle);
            String poemDesc = PoetryStyle.getPoemFormDescription(poetryStyleSelected, activity, currentMelodifyMusicGenres);
            selectFormDescriptionTxt.setText(poemDesc);

        } else {
            String poemTitle = PoetryStyle.getFreeToUsePoemFormName(poetryStyleSelected, activity);
            selectFormNameTxt.setText(poemTitle);
            String poemDesc = PoetryStyle.getFreeToUsePoemFormDescription(poetryStyleSelected, activity);
            selectFormDescriptionTxt.setText(poemDesc);
        }
    }

    /**
     * Redraws the credit display from UserItem.getUser(), a local read that shadows the userItem
     * field. Without a user the count shows "-".
     */
    private void setHeaderCredits(){
        UserItem userItem = UserItem.getUser();
        if(userItem == null){
            totalCreditsTxt.setText("-");
            return;
        }

        // Subscribers get creditsHeaderBtn passed to V.h. For others it goes to V.c with false in
        // mode 5 and true otherwise. Premium credits win when above 0 and show with the coin
        // drawable; otherwise free credits show with silver_coin, e.g. 0 premium and 3 free gives
        // "3". The melodify count is refreshed only on this non-subscriber path.
        if(userItem.hasSubscription()){
            V.h(creditsHeaderBtn);
        } else {
            V.c(creditsHeaderBtn,!(currentMode == 5));
            int premiumCredits = userItem.getPremiumCredits();
            if(premiumCredits > 0){
                totalCreditsTxt.setText(String.valueOf(premiumCredits));
                creditsImg.setImageDrawable(S.d(activity, R.drawable.coin));
            }
            else {
                totalCreditsTxt.setText(String.valueOf(userItem.getFreeCredits()));
                creditsImg.setImageDrawable(S.d(activity, R.drawable.silver_coin));
            }

            melodifyCreditsTxt.setText(String.valueOf(userItem.getMelodifyCredits()));
        }
    }



    private void onPasteEnhanceBtn(){
        // An empty clipboard returns before anything changes; otherwise setText fires the enhance
        // watcher, which updates the counter and clear button.
        String text = UtilsText.getTextFromClipboard(activity);
        if(text.isEmpty()) return;
        enhanceInputEditText.setText(text);
        V.h(pasteEnhanceCon);
        V.h(cameraEnhanceCon);
    }

    private void onPasteExtendBtn(){
        // Same order as enhance: nothing changes for an empty clipboard.
        String text = UtilsText.getTextFromClipboard(activity);
        if(text.isEmpty()) return;
        extendInputEditText.setText(text);
        V.h(pasteExtendCon);
        V.h(cameraExtendCon);
    }

    private void onPasteImagifyBtn(){
        V.h(pasteImagifyCon);
        V.h(cameraImagifyCon);
        String text = UtilsText.getTextFromClipboard(activity);
        if(text.isEmpty()) return;
        imagifyInputEditText.setText(text);

    }

    private void onPasteMelodifyBtn(){
        V.h(pasteMelodifyCon);
        V.h(cameraMelodifyCon);
        String text = UtilsText.getTextFromClipboard(activity);
        if(text.isEmpty()) return;
        melodifyInputEditText.setText(text);
    }

    private void onPasteThesaurizeBtn(){
        V.h(pasteThesaurizeCon);
        V.h(cameraThesaurizeCon);
        String text = UtilsText.getTextFromClipboard(activity);
        if(text.isEmpty()) return;
        thesaurizeInputEditText.setText(text);
    }

    private void onPasteAnalyzeBtn(){
        V.h(pasteAnalyzeCon);
        V.h(cameraAnalyzeCon);
        String text = UtilsText.getTextFromClipboard(activity);
        if(text.isEmpty()) return;
        analyzeInputEditText.setText(text);
    }

    private void onCameraImagifyBtn() {
        // The scanner opens only after camera permission is granted, and empty extracted text
        // leaves the field unchanged. scanPoemHelper is made anew with this mode's listener.
        Permissions.getCameraPermission(activity, result -> {
            if(result){
                PostTaskListener<String> postTaskListener = extractedText -> {
                    if(extractedText.isEmpty()) return;
                    Print.e("Extracted Text: " + extractedText);
                    imagifyInputEditText.setText(extractedText);
                };

                scanPoemHelper = new ScanPoemHelper(activity, this, postTaskListener);
                scanPoemHelper.show();
            }
        });
    }

    private void onCameraEnhanceBtn() {
        // Same scanner flow as onCameraImagifyBtn, writing the extracted text into the enhance
        // input.
        Permissions.getCameraPermission(activity, result -> {
            if(result){
                PostTaskListener<String> postTaskListener = extractedText -> {
                    if(extractedText.isEmpty()) return;
                    Print.e("Extracted Text: " + extractedText);
                    enhanceInputEditText.setText(extractedText);
                };

                scanPoemHelper = new ScanPoemHelper(activity, this, postTaskListener);
                scanPoemHelper.show();
            }
        });
    }

    private void onCameraExtendBtn() {
        // Same scanner flow, writing into the extend input.
        Permissions.getCameraPermission(activity, result -> {
            if(result){
                PostTaskListener<String> postTaskListener = extractedText -> {
                    if(extractedText.isEmpty()) return;
                    Print.e("Extracted Text: " + extractedText);
                    extendInputEditText.setText(extractedText);
                };

                scanPoemHelper = new ScanPoemHelper(activity, this, postTaskListener);
                scanPoemHelper.show();
            }
        });
    }

    private void onCameraMelodifyBtn() {
        // Same scanner flow, writing into the melodify input.
        Permissions.getCameraPermission(activity, result -> {
            if(result){
                PostTaskListener<String> postTaskListener = extractedText -> {
                    if(extractedText.isEmpty()) return;
                    Print.e("Extracted Text: " + extractedText);
                    melodifyInputEditText.setText(extractedText);
                };

                scanPoemHelper = new ScanPoemHelper(activity, this, postTaskListener);
                scanPoemHelper.show();
            }
        });
    }
    private void onCameraThesaurizeBtn() {
        // Same scanner flow, writing into the thesaurize input.
        Permissions.getCameraPermission(activity, result -> {
            if(result){
                PostTaskListener<String> postTaskListener = extractedText -> {
                    if(extractedText.isEmpty()) return;
                    Print.e("Extracted Text: " + extractedText);
                    thesaurizeInputEditText.setText(extractedText);
                };

                scanPoemHelper = new ScanPoemHelper(activity, this, postTaskListener);
                scanPoemHelper.show();
            }
        });
    }
    private void onCameraAnalyzeBtn() {
        // Same scanner flow, writing into the analyze input.
        Permissions.getCameraPermission(activity, result -> {
            if(result){
                PostTaskListener<String> postTaskListener = extractedText -> {
                    if(extractedText.isEmpty()) return;
                    Print.e("Extracted Text: " + extractedText);
                    analyzeInputEditText.setText(extractedText);
                };

                scanPoemHelper = new ScanPoemHelper(activity, this, postTaskListener);
                scanPoemHelper.show();
            }
        });
    }

    private void stopPreviewSong(){
        // Stops only a playing preview and restores the play icon. It runs on mode change,
        // generate, next song and onPause; player exceptions are logged, not rethrown.
        try {
            if(melodifyPreviewSongMediaPlayer != null && melodifyPreviewSongMediaPlayer.isPlaying()){
                melodifyPreviewSongMediaPlayer.stop();
                V.v(melodifyPreviewSongPlayIcon);
                V.h(melodifyPreviewSongPauseIcon);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    // ===== EXPLAIN HELPERS
    private void setHighLights(){
        // The navigator nudge runs once: the flag is stored before scrolling, then the bar scrolls
        // to x 100 and back to 0 after 500 ms. The scroll is posted with runOnUiThread since it
        // touches a view from a callback.
        FastD.isCreateFragmentModeSelectHighlight(activity, hasShown -> {
            if(hasShown) return;
            FastD.setCreateFragmentModeSelectHighlight(activity, true);
            activity.runOnUiThread(() -> {
                modeNavigatorCon.smoothScrollTo(100, 0);
                new Handler().postDelayed(() -> modeNavigatorCon.smoothScrollTo(0, 0), 500);
            });
        });

        // Each helper call gets its anchor views, and the mode-aware ones get currentMode as it is
        // 3000 ms after init.
        explainHighlightViewHelper.showHowToPoemify(activity, enterThemeCon, generatePoemBtn, currentMode);

        explainHighlightViewHelper.showSelectMode(activity, selectModeBtn, currentMode);

        explainHighlightViewHelper.showHowToPoetAndForm(activity, poeticInfluenceCon, selectFormCon, currentMode);

        explainHighlightViewHelper.showHowToCredits(activity,  creditsHeaderBtn);

        explainHighlightViewHelper.showPremiumCreditsDepleted(activity,  creditsHeaderBtn);

    }


    @Override
    public void onDestroy() {
        // Destroys the last camera scanner and releases the preview player, setting it to null so
        // a pending onPreviewSongPlaying poll stops at its null check.
        super.onDestroy();
        if(scanPoemHelper != null) scanPoemHelper.destroy();

        if(melodifyPreviewSongMediaPlayer != null) {
            try {
                melodifyPreviewSongMediaPlayer.release();
                melodifyPreviewSongMediaPlayer = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any preview song stops when the screen is paused.
        stopPreviewSong();
    }




    private void copyThesaurizeText(){
        // The copy button is shown only by showThesaurizeResults, which fills
        // thesaurizeRowWordsList first.
        Utils.copyTextToClipboard(activity, getThesaurizeText());
    }

    /**
     * Get the thesaurized text, row by row
     */
    private String getThesaurizeText(){
        // Rebuilds the text from the current word views, so synonyms the user cycled to are
        // included. Each word is followed by a space and each row by a newline; an empty row gives
        // just a newline. Rows [Bright, day], [], [Go] give "Bright day \n\nGo \n". Breaks follow
        // screen rows, so a long paragraph gets a newline wherever it wrapped.
        StringBuilder text = new StringBuilder();
        for (ArrayList<ThesaurizeWordItem> list : thesaurizeRowWordsList){
            if(list.isEmpty()){
                text.append("\n");
                continue;
            }

            for (ThesaurizeWordItem rowItem : list){
                // selectedTxt holds the shown word: the current synonym for replaced words and the
                // original otherwise, since both text views start with the same word.
                String selectedText = ((TextView) rowItem.getView().findViewById(R.id.selectedTxt)).getText().toString();
                text.append(selectedText);
                text.append(" ");
            }
            text.append("\n");
        }
        return text.toString();
    }

    /**
     * Show the thesaurize results for the selected text
     * @param text input text
     * @param thesaurizeSelectedWords user selected words for thesaurize
     * @param thesaurizedWords synonyms for the selected words. Map<word, List<synonyms>>
     */
    private void showThesaurizeResults(String text, ArrayList<ThesaurizeWordItem> thesaurizeSelectedWords, Map<String,List<String>> thesaurizedWords){
        // Switches the thesaurize area to the result view and removes rows and views from any
        // previous result before building new ones.
        V.v(thesaurizeTextScroll);
        V.h(thesaurizeInputEditText);
        V.v(copyThesaurizeCon);

        if(thesaurizeRowWordsList != null) thesaurizeRowWordsList.clear();
        thesaurizeTextCon.removeAllViews();

        // While the instructions flag is false, an alert about tapping highlighted words appears
        // after 1000 ms; the flag is stored on the first tap of a highlighted word, so the alert
        // repeats on each result until then.
        boolean highlightInstructions = FastD.isThesaurizeInstructionsHighlight(activity);
        if(!highlightInstructions){
            new Handler().postDelayed(() -> {
                Utils.showAlertMessage(activity, R.string.tap_highlighted_words);
            },1000);
        }

        //==== SET THE TEXT TO THE VIEWS
        List<String> words = UtilsText.getThesaurizeWords(text);

        // First pass: one ThesaurizeWordItem per entry from UtilsText.getThesaurizeWords, with its
        // inflated view and measured width. index counts every entry, empty ones included, and is
        // matched against the selected items' indices.
        ArrayList<ThesaurizeWordItem> thesaurizeWordsList = new ArrayList<>();

        //====== CREATE THE WORD ITEMS (IF word has a synonym then it's clickable)
        int index = 0;
        for(String word : words){
            String thesaurizedWord = null;
            //==== CHECK IF WORD IS ONE OF THE SELECTED WORDS TO THESAURIZE
            for(ThesaurizeWordItem item : thesaurizeSelectedWords){
                Print.e("Selected Item Text: " + item.getText() + ", Item Index: " + item.getIndex());
                // A word is replaced only when both its text and its position match a selected
                // item, so with entries The, sea, sea and a selected sea at index 2 only the third
                // entry changes. A match whose synonym list is missing or empty does not break the
                // loop and leaves the original word.
                if(word.equals(item.getText()) && index == item.getIndex()){
                    List<String> thesaurizedWordsList = thesaurizedWords.get(word);
                    if(thesaurizedWordsList != null && !thesaurizedWordsList.isEmpty()) {
                        //===== GET THE LONGEST WORD FROM THE LIST
                        thesaurizedWord = UtilsText.getLongestStringByWidth(thesaurizedWordsList);
                        Print.e("Thesaurized Word: " + thesaurizedWord);
                        break;
                    }
                }
            }

            String newWord = thesaurizedWord != null ? thesaurizedWord : word;
            View thesaurizeV = View.inflate(activity, R.layout.thesaurize_word_item1, null);
            TextView unselectedTxt = thesaurizeV.findViewById(R.id.unSelectedTxt);
            TextView selectedTxt = thesaurizeV.findViewById(R.id.selectedTxt);

            unselectedTxt.setText(newWord);
            selectedTxt.setText(newWord);

            // measure(0, 0) passes UNSPECIFIED specs, giving the text's natural width; 10 dp is
            // added. These widths drive the row breaking below.
            unselectedTxt.measure(0,0);
            int width = unselectedTxt.getMeasuredWidth();
            width += Utils.dpToPx(10);

            // The item keeps the original word as its text even when a synonym is shown, and
            // records whether it was replaced.
            ThesaurizeWordItem wordItem = new ThesaurizeWordItem( word, thesaurizedWord != null, index, thesaurizeV, width);
            thesaurizeWordsList.add(wordItem);
            // Only replaced words switch to the selected container and get a tap handler.
            if(thesaurizedWord != null){
                thesaurizeV.findViewById(R.id.selectedWordCon).setVisibility(View.VISIBLE);
                thesaurizeV.findViewById(R.id.unSelectedWordCon).setVisibility(View.GONE);
                thesaurizeV.findViewById(R.id.wordBtn).setOnClickListener(view -> {
                    // Each tap shows the synonym after the one shown, wrapping: with [calm, still,
                    // quiet] showing quiet, index 2 becomes 3 and wraps to 0, so calm appears. If
                    // the shown word is not in the list, indexOf gives -1 and the first synonym is
                    // shown.
                    List<String> thesaurizedWordsList = thesaurizedWords.get(word);
                    String selectedWord = ((TextView) wordItem.getView().findViewById(R.id.selectedTxt)).getText().toString();
                    int selectedWordIndex = thesaurizedWordsList.indexOf(selectedWord);
                    //=== GO TO NEXT WORD
                    selectedWordIndex++;
                    if(selectedWordIndex >= thesaurizedWordsList.size()) selectedWordIndex = 0;
                    String newSelectedWord = thesaurizedWordsList.get(selectedWordIndex);
                    ((TextView) wordItem.getView().findViewById(R.id.selectedTxt)).setText(newSelectedWord);

                    if(!highlightInstructions){
                        FastD.setThesaurizeInstructionsHighlight(activity);
                    }
                });
            }
            index++;
        }

        // ===== GET SCREEN WIDTH TO CREATE THE WORD ROWS
        int maxRowWidth = Utils.getScreenWidth(activity) - Utils.dpToPx(40);

        //===== CREATE THE ROWS DATA (EVERY ROW HAS A LIST OF WORDS ITEM) , EVERY LIST INSIDE THE LIST REPRESENTS A ROW
        ArrayList<ThesaurizeWordItem> rowList = new ArrayList<>();
        // Second pass: greedy line breaking against maxRowWidth, the screen width minus 40 dp. A
        // word that would overflow starts a new row, e.g. with a 300 px limit, widths 120, 150 and
        // 90 give rows [120, 150] and [90].
        thesaurizeRowWordsList = new ArrayList<>();
        int rowWidth = 0;
        for (int i = 0; i < thesaurizeWordsList.size(); i++){
            ThesaurizeWordItem item = thesaurizeWordsList.get(i);
            //===== CHECK IF WORD IS EMPTY (NEW PARAGRAPH IN TEXT)
            if(item.getText().isEmpty()){
                //==== CHECK IF ROW LIST IS NOT EMPTY(PREVIOUS WORD IS NOT AN EMPTY WORD)
                if(!rowList.isEmpty()){
                    // An empty entry ends the current row; a second empty entry in a row adds an
                    // empty row, later drawn as a blank paragraph line. Entries A, empty, empty, C
                    // give rows [A], [], [C], while A, empty, C gives [A], [C].
                    thesaurizeRowWordsList.add(new ArrayList<>(rowList));
                    rowList.clear();
                    rowWidth = 0;
                }
                //===== CHECK IF PREVIOUS WORD IS EMPTY (ADD AN EMPTY SPACE )
                if(i > 0 && thesaurizeWordsList.get(i - 1).getText().isEmpty()){
                    thesaurizeRowWordsList.add(new ArrayList<>());
                }
                continue;
            }

            //==== CHECK IF WIDTH + ROW WIDTH IS GREATER THAN THE MAX ROW WIDTH
            if(item.getWidth() + rowWidth > maxRowWidth){
                thesaurizeRowWordsList.add(new ArrayList<>(rowList));
                rowList.clear();
                rowList.add(item);
                rowWidth = 0 + item.getWidth();
            }
            else {
                rowWidth += item.getWidth();
                rowList.add(item);
            }
        }

        // The last row is added without copying, since rowList is not reused after this.
        if(!rowList.isEmpty()) thesaurizeRowWordsList.add(rowList);


        //===== CREATE THE WORD ROWS BLOCKS , EVERY ROW PARAGRAPH NEW ROW
        int rowHeight = Utils.dpToPx(30);
        // Third pass: word rows are 30 dp high and blank paragraph rows 20 dp, each added to
        // thesaurizeTextCon in order.
        int paragraphRowHeight = Utils.dpToPx(20);
        ArrayList<RelativeLayout> thesaurizeRelativeLayouts = new ArrayList<>();
        ArrayList<Integer> wordIds = new ArrayList<>();
        for(ArrayList<ThesaurizeWordItem> row : thesaurizeRowWordsList){
            if(row.isEmpty()){
                RelativeLayout paragraphRow = new RelativeLayout(activity);
                RelativeLayout.LayoutParams paragraphRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, paragraphRowHeight);
                paragraphRowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                paragraphRow.setLayoutParams(paragraphRowParams);

                //===== ADD  ROW TO THE SCROLL LAYOUT
                thesaurizeTextCon.addView(paragraphRow);
                continue;
            }

            // Within a row, each word gets its own RelativeLayout whose start margin is the sum of
            // the widths before it, which places the words side by side: widths 80, 60 and 70 give
            // margins 0, 80 and 140.
            RelativeLayout rowLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
            rowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rowLayout.setLayoutParams(rowParams);
            int rowMargin = 0;

            for (ThesaurizeWordItem item : row){
                RelativeLayout wordRow = new RelativeLayout(activity);
                RelativeLayout.LayoutParams wordRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
                wordRowParams.setMarginStart(rowMargin);
                wordRowParams.addRule(RelativeLayout.CENTER_VERTICAL);
                wordRow.setLayoutParams(wordRowParams);
                // The word views were inflated fresh in this call, so each can take its new
                // wrapper as parent here.
                wordRow.addView(item.getView());
                rowLayout.addView(wordRow);
                wordIds.add(item.getIndex());
                thesaurizeRelativeLayouts.add(wordRow);

                //==== ADD THE WIDTH OF THE WORD TO THE NEXT MARGIN
                rowMargin += item.getWidth();
            }

            //===== ADD  ROW TO THE SCROLL LAYOUT
            thesaurizeTextCon.addView(rowLayout);
        }

    }

}
