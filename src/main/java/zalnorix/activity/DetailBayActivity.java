/*
 * Shows one catalog product's details and, from its install, license and price flags, decides
 * which of the buy, try, install, uninstall, renew, auto-renew and info controls the user sees.
 * onCreate finds the product JSON, either at once or after an asynchronous catalog load, then
 * initUiForProduct reads its identity, get_related_categories fills price, trial length and
 * category names from the catalog, and set_available_buttons lays out the controls and wires their
 * listeners. Each server action (buy, trial, uninstall, auto-renew) runs through a chain of
 * Handler fields that first authenticate when the stored token is empty, then merge the server's
 * answer into the shared product object and call set_available_buttons again. The product object,
 * the progress dialog field and the spinner bookkeeping fields previous_state and
 * change_spinner_state are shared by all of these callbacks on the UI thread.
 */
package zalnorix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.NetProccess;
import zalnorix.bll.Work_Json;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponetLicense;
import zalnorix.bll.lancher.IndirectComponent;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;
import zalnorix.bll.target.TargetFactory;
import zalnorix.lancher.activity.ActivityStackCatalog;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.lancher.activity.LancherTabActivity;

/**
 * This class represent View that load when user try to get information about
 * some product.
 * this is view that show detail information about product that defined in XML view file
 */
public class DetailBayActivity extends BaseChildActivity {
    /**
     * Display name of the product; it is overwritten from the product JSON and is also the key
     * used to find the product's entry in the catalog.
     */
    private String prod_name = "";
    /**
     * Names of the catalog categories this product belongs to, in the order the product lists
     * their ids; an empty list hides the related-categories button.
     */
    private ArrayList<String> rel_categories = new ArrayList<String>();
    /**
     * The "catalog" object loaded in get_related_categories, kept so showRelatedCategory can map a
     * chosen category name back to its id.
     */
    private JSONObject cat = null;
    /**
     * Price text taken from the catalog entry; it stays empty if no catalog entry matches
     * prod_name.
     */
    private String price = "";
    private String prod_id = "";
    /**
     * Product JSON shared by every handler; server replies to buy and trial requests are merged
     * into it key by key, and set_available_buttons writes "is-managed" into it.
     */
    private JSONObject product = null;
    private String trial_length = "";
    /**
     * Auto-renew value last requested through AutoRenewProduct; the authentication and result
     * handlers read it after the asynchronous round trip to retry or to store the outcome.
     */
    private boolean Autorenew = false;
    /**
     * Set to false while setAutoRenewState moves the spinner from code, so that a selection event
     * raised meanwhile is not sent to the server as a user choice.
     */
    private boolean change_spinner_state = true;
    private ProgressDialog progressDialog = null;
    /**
     * Installed component for this product, or null when not installed; an installed one is cast
     * to IndirectComponent to read its about, disclaimer and license texts.
     */
    private Component component = null;
    private String productUUID;
    private ComponetLicense componentLicense;
    /**
     * Spinner position the product is known to be in: 0 means auto-renew on, 1 means off; the item
     * listener only acts when the selected position differs from it.
     */
    private int previous_state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated with the parent activity's inflater because this activity is
        // hosted inside a parent; dialogs, toasts and network helpers likewise receive getParent()
        // as context.
        super.onCreate(savedInstanceState);
        View viewToLoad = LayoutInflater.from(getParent()).inflate(R.layout.lancher_product_detail_buy, null);
        viewToLoad.setFocusableInTouchMode(true);
        setContentView(viewToLoad);
        viewToLoad.requestFocus();

        Spinner spinerAutorenew = (Spinner) findViewById(R.id.spinnerAutorenew);
        spinerAutorenew.setOnItemSelectedListener(spinerLisener);
        // Position 1 (auto-renew off) is the default; previous_state is set to the same value so
        // the selection callback triggered by this call sees no change and sends nothing.
        spinerAutorenew.setSelection(1);
        previous_state = 1;
        Bundle extras = getIntent().getExtras();
        prod_name = extras.getString("prod_name");

        // A product can be identified either by its unique id extra or, failing that, by the
        // "prod_name" extra.
        if (extras.containsKey("pdav-uniqueid")) {
            product = Work_Json.getProductById(extras.getString("pdav-uniqueid"));
            // When the id is not in the already loaded product list, the product list is fetched
            // and the lookup and UI setup are repeated in the handler once loading completes.
            if (product == null) {
                showProgressDialogLoading();
                Work_Json.getJSONProducts(new Handler() {
                    public void handleMessage(Message msg) {
                        stopProgressDialog();
                        product = Work_Json.getProductById(extras.getString("pdav-uniqueid"));
                        initUiForProduct();
                    }
                }, getParent());
            }
        } else {
            product = Work_Json.getProductByName(prod_name);
        }
        // In the asynchronous case product is still null here, so this call does nothing and the
        // handler above performs the real setup.
        initUiForProduct();
    }

    /**
     * Init UI for view with some information about product
     */
    private void initUiForProduct() {
        // Without a product the screen keeps its default layout and no listeners are attached.
        if (product != null) {
            setTitle(R.string.product_title_Title_Details);
            try {
                prod_name = product.getString("name");
                productUUID = product.getString("pdav-uniqueid");
                prod_id = product.getString("id");
                // A null result means the component is not installed on the device;
                // set_available_buttons relies on this to set "is-managed".
                component = TargetFactory.getInstance().getComponentFactory().isInstalledComponent(productUUID);
                componentLicense=TargetFactory.getInstance().getComponentFactory().getComponetLicense(productUUID);
            } catch (JSONException e2) {
                // A missing key stops the remaining reads, leaving later fields as they were, but
                // the title and buttons are still set up below.
                e2.printStackTrace();
            }
            TextView prod = (TextView) findViewById(R.id.title_charge);
            prod.setText(prod_name);
            get_related_categories();
            set_available_buttons();
        }
    }

    /**
     * Collect related categories from product and put it to ArrayList.
     */
    private void get_related_categories() {
        try {
            // Loads the catalog JSON for the products URL and keeps its "catalog" object in the
            // cat field for later use by showRelatedCategory.
            cat = Work_Json.get_json(NetProccess.getInstance(getParent()).getProductsUrl().toString()).getJSONObject("catalog");
            JSONArray jArray = cat.getJSONArray("products");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                // Entries are matched by exact name against the trimmed prod_name; each matching
                // entry overwrites price, id and trial length and appends its categories.
                if (jsonObject.get("name").equals(prod_name.trim())) {
                    price = jsonObject.getString("price");
                    prod_id = jsonObject.getString("id");
                    trial_length = jsonObject.getString("trial-length");
                    // The product lists category ids only; each id is resolved to a name by
                    // scanning the catalog's "categories" array. For example, ids ["3","7"] append
                    // the names of the catalog categories whose "id" is "3" and then "7".
                    JSONArray jArray2 = jsonObject.getJSONArray("categories");
                    for (int j = 0; j < jArray2.length(); j++) {
                        JSONArray jArraycat = cat.getJSONArray("categories");
                        for (int k = 0; k < jArraycat.length(); k++) {
                            JSONObject jsonObjectcat = jArraycat.getJSONObject(k);
                            if (jsonObjectcat.getString("id").equals(jArray2.getString(j))) {
                                rel_categories.add((String) jsonObjectcat.get("name"));
                                // Stops at the first catalog category with that id, so each listed
                                // id contributes at most one name.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialogLoading() {
        // An already visible dialog is reused rather than stacked, so nested callers such as the
        // try button and sendRequestForTrialTryProduct show a single dialog.
        if ((progressDialog == null) || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getParent());
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Consumes the first press of the search key so it does not act while loading;
                    // other keys fall through.
                    return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event
                            .getRepeatCount() == 0));
                }
            });
            progressDialog.setMessage(getString(R.string.dialog_msg_load));
            // Not cancelable, so it stays up until a handler calls stopProgressDialog.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the field lets the next showProgressDialogLoading build a fresh dialog; calling
        // this again with nothing shown only reassigns null.
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog from outliving its window when the activity is destroyed
        // during a request.
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Set available button an UI for Install Buy Uinstall Try use of product etc.
     */
    private void set_available_buttons() {
        // Component and license are re-queried on every call, so after an install, purchase or
        // uninstall the layout follows the device's current state.
        component = TargetFactory.getInstance().getComponentFactory().isInstalledComponent(productUUID);
        componentLicense=TargetFactory.getInstance().getComponentFactory().getComponetLicense(productUUID);
        // "is-managed" is written into the product JSON as 1 or 0 so the getState checks below can
        // treat installation like any other product flag.
        if (component != null) {
            try {
                product.put("is-managed", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                product.put("is-managed", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Button pricebtn = (Button) findViewById(R.id.buy);
        Button trybtn = (Button) findViewById(R.id.tryy);
        Button inst_btn = (Button) findViewById(R.id.Install);
        Button uninst_btn = (Button) findViewById(R.id.UnInstall);
        Button about_btn = (Button) findViewById(R.id.about);
        Button license_btn = (Button) findViewById(R.id.license_button);
        Button desc_btn = (Button) findViewById(R.id.describe_button);
        Button discl_btn = (Button) findViewById(R.id.disclaimer);
        View buttonReleatedCategory=findViewById(R.id.showd);

        // The related-categories button is only offered when get_related_categories found at least
        // one category name.
        if (rel_categories.isEmpty())
        {
            buttonReleatedCategory.setVisibility(View.GONE);
        }
        else
        {
            buttonReleatedCategory.setVisibility(View.VISIBLE);
        }

        // Default buy caption uses the catalog price; the expired-license and renewal branches
        // below replace it with a renew caption using the product's own "price".
        pricebtn.setText(getString(R.string.product_text_buy) + " " + price);
        // getState is true only for a value of exactly 1; a trial offer shows the try button with
        // the trial length in days and hides the check button.
        if (getState("trial-available")) {
            trybtn.setVisibility(View.VISIBLE);
            trybtn.setText(getString(R.string.product_button_Try_for) + " " + trial_length + " " + getString(R.string.product_button_Try_for_days));
            ((Button) findViewById(R.id.check)).setVisibility(View.GONE);
        } else {
            trybtn.setVisibility(View.GONE);
        }
        // Checked after the trial case so that a free product always hides both try and buy in
        // favor of a plain install button.
        if (getState("is-free")) {
            trybtn.setVisibility(View.GONE);
            inst_btn.setText(R.string.product_button_install);
            inst_btn.setVisibility(View.VISIBLE);
            pricebtn.setVisibility(View.GONE);
        }
        // Only enabled products get the managed-state layout; for a disabled product the buttons
        // keep the visibility set above.
        if (getState("enabled")) {

            // Managed means installed (see the "is-managed" write above) and having a license
            // record; both are needed because the code below reads the component's texts and the
            // license's expiration date.
            if (getState("is-managed")&&componentLicense!=null) {

                trybtn.setVisibility(View.GONE);
                uninst_btn.setVisibility(View.VISIBLE);

                if (((IndirectComponent) component).getLicensetext() != "") {
                    license_btn.setVisibility(View.VISIBLE);
                }

                if (((IndirectComponent) component).getDisclaimer() != "") {
                    discl_btn.setVisibility(View.GONE);
                }

                if (((IndirectComponent) component).getAbout() != "") {
                    about_btn.setVisibility(View.GONE);
                }
                desc_btn.setVisibility(View.VISIBLE);
                // Expired means the day count from the server date to the expiration date is zero
                // or less, see isLicenesFinish.
                boolean isLicenesFinish = isLicenesFinish(componentLicense.expirationDate);
                try {

                    // An expired license hides the uninstall and info buttons and turns buy into a
                    // renew button.
                    if (isLicenesFinish) {
                        uninst_btn.setVisibility(View.GONE);
                        about_btn.setVisibility(View.GONE);
                        discl_btn.setVisibility(View.GONE);
                        license_btn.setVisibility(View.GONE);
                        pricebtn.setVisibility(View.VISIBLE);
                        pricebtn.setText(getString(R.string.product_button_renew_for) + " " + product.getString("price"));

                    }

                    // A subscription license shows its "license-expires-on" value parsed by
                    // getDate; a date that fails to parse is shown as the current time.
                    if (product.getString("license-type").equals("subexp")) {
                        desc_btn.setText(getString(R.string.product_button_subscribe_sxpiers) + " " +
                                getDate(product.getString("license-expires-on")).toLocaleString());
                    }
                    // A trial license shows the days left, preferring the expiration date from the
                    // component's own license over the separately fetched license.
                    if (product.getString("license-type").equals("trial")) {
                        if(component!=null) {
                            desc_btn.setText(getTrialExpiriesDays(((IndirectComponent) component).getComponentLicense().expirationDate));
                        }
                        else{
                            desc_btn.setText(getTrialExpiriesDays(componentLicense.expirationDate));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Re-applies the installed-component view: uninstall is shown again, and about and
                // disclaimer appear only when their text is non-empty, overriding the earlier hide
                // calls.
                if (component != null) {
                    uninst_btn.setVisibility(View.VISIBLE);
                    if (component.getClass().getName().equals(IndirectComponent.class.getName())) {
                        if ((((IndirectComponent) component).getAbout().length() > 0)) {
                            about_btn.setVisibility(View.VISIBLE);
                        } else {
                            about_btn.setVisibility(View.GONE);
                        }
                    }
                    if (((IndirectComponent) component).getDisclaimer().length() > 0) {
                        discl_btn.setVisibility(View.VISIBLE);
                    }

                }
                Spinner spinerAutorenew = (Spinner) findViewById(R.id.spinnerAutorenew);
                // When renewal is offered, the auto-renew row is shown and the spinner is set to
                // the stored flag: for example "is-auto-renewed" 1 gives position 0.
                // previous_state is set first so the selection callback treats the change as
                // already known.
                if (getState("renewal-available")) {
                    try {
                        ((Button) findViewById(R.id.buy)).setText(new StringBuilder(getString(R.string.product_button_renew_for)).append(" ")
                                .append(product.getString("price")).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ((LinearLayout) findViewById(R.id.RelativeLayoutAutoRenew)).setVisibility(View.VISIBLE);

                    previous_state = getState("is-auto-renewed") ? 0 : 1;
                    spinerAutorenew.setSelection(previous_state);
                } else {
                    spinerAutorenew.setSelection(1);
                    previous_state = 1;
                }
            } else {
                ((Button) findViewById(R.id.check)).setVisibility(View.VISIBLE);
            }
        }

        // Listeners are set on every call; each call replaces the previous listener, so repeated
        // refreshes do not add duplicate handlers.
        about_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                DialogHelper.ShowContentInDialogBox(((IndirectComponent) component).getAbout(), getString(R.string.product_button_About), getParent());
            }
        });

        discl_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                DialogHelper.ShowContentInDialogBox(((IndirectComponent) component).getDisclaimer(), getString(R.string.product_button_Disclaimer), getParent());
            }
        });

        license_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                DialogHelper.ShowContentInDialogBox(((IndirectComponent) component).getLicensetext(), getString(R.string.product_button_License), getParent());
            }
        });

        // The progress dialog is shown before the request so the screen is blocked even while the
        // online check runs.
        trybtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                showProgressDialogLoading();
                sendRequestForTrialTryProduct();
            }
        });

        pricebtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Buying asks for confirmation first; the handler runs
                // preSendRequestBuyInstalProduct once the user confirms.
                DialogHelper.showMessageWindow(getParent(), getString(R.string.product_buy_component), getString(R.string.product_button_perform_buy), new Handler() {
                    public void handleMessage(Message msg) {
                        preSendRequestBuyInstalProduct();
                    }
                });
            }
        });


        // Install for a free product goes straight to the same buy request without the
        // confirmation dialog.
        inst_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                preSendRequestBuyInstalProduct();
            }
        });

        uninst_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (component != null) {
                    showProgressDialogLoading();
                    // Removal runs off the UI thread; handlerFinishUninstall is then messaged so
                    // the dialog and button refresh happen back on the thread that created the
                    // handler.
                    new Thread(new Runnable() {
                        public void run() {
                            TargetFactory.getInstance().getComponentFactory().removeComponet(component.UniqueID);
                            handlerFinishUninstall.sendEmptyMessage(0);
                        }
                    }).start();
                } else {
                    // Without an installed component there is nothing to remove, so the user is
                    // taken back instead.
                    DetailBayActivity.this.onBackPressed();
                }
                // The layout is refreshed right away, before the background removal has finished,
                // and the management buttons are hidden; handlerFinishUninstall refreshes again
                // once removal is done.
                set_available_buttons();
                uninst_btn.setVisibility(View.GONE);
                license_btn.setVisibility(View.GONE);
                discl_btn.setVisibility(View.GONE);
                about_btn.setVisibility(View.GONE);
                desc_btn.setVisibility(View.GONE);
            }
        });

        Button check = (Button) findViewById(R.id.check);
        check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The check button asks the grandparent tab activity to start its update activity
                // with argument 1, the same call made after a successful trial.
                int k = 1;
                ((LancherTabActivity) getParent().getParent()).startUpdateActivity(k);

            }
        });

        buttonReleatedCategory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRelatedCategory();
            }
        });

        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, rel_categories);
        spinner_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }

    private void preSendRequestBuyInstalProduct() {
        // Requires a network connection; otherwise an error is shown and any progress dialog is
        // closed.
        if (ApplicationPDB.getInstance(getParent()).isNetworkAvailable()) {
            // An empty token means the user is not signed in: the authentication window is shown
            // and handlerOnAuthenticate, on success, stores the token and calls this method again,
            // which then finds the token and sends the request.
            if (AccountClass.getInstance(getParent()).getAuthen_token()
                    .equals("")) {
                showProgressDialogLoading();
                DialogHelper.showAuthenticateWindow(getParent(),
                        AccountClass.getInstance(getParent()).getEmail(),
                        handlerOnAuthenticate, dialog_back_pressed, need_account,
                        inter_error);
            } else {
                sendRequestBuyInstalProduct();
            }
        } else {
            DialogHelper.showErrorWindow(getParent(),
                    getString(R.string.error_connection),
                    getString(R.string.dialog_button_close));
            stopProgressDialog();
        }
    }

    /**
     * Send top api proper http request for user that he want install or buy product
     * After data will be return to handlerBuyProject for check.
     */
    private void sendRequestBuyInstalProduct() {
        // The progress dialog stays up until handlerBuyProject receives the result.
        showProgressDialogLoading();
        CatalogContainer.getInstance(getParent()).buyProduct(prod_id,
                handlerBuyProject);
    }

    /**
     * Send top api proper http request for user that he want get
     * trial version of some product
     * After data will be return to handler_try_product for check.
     */
    private void sendRequestForTrialTryProduct() {
        if (ClientServerFactory.isOnline(getParent()))
            try {
                // A trial is requested only when "trial-available" is exactly 1; a missing key
                // ends in the catch below with no request sent.
                if (product.getInt("trial-available") == 1) {
                    showProgressDialogLoading();
                    ClientServerFactory clientFactory = new ClientServerFactory();
                    clientFactory.sendRequest(NetProccess.getInstance(getParent()).TryProduct(product.getString("id")),
                            new ResponseListener() {
                                public void onResponseReceivedSuccess(
                                        InputStream stream) {
                                    // A failed read leaves result empty, so parsing fails and json
                                    // stays null; the message is still posted so the handler
                                    // closes the progress dialog.
                                    String result = "";
                                    try {
                                        result = ClientServerFactory
                                                .getJsonFromInputStream(stream);
                                    } catch (UnsupportedEncodingException e1) {
                                        e1.printStackTrace();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }

                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(result);
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }
                                    Message msg = new Message();
                                    msg.obj = json;
                                    // what = 1 marks a received response; handler_try_product
                                    // ignores any other value.
                                    msg.what = 1;
                                    handler_try_product.sendMessage(msg);
                                }

                                public void onResponseReceivedError(
                                        String errorMessage) {
                                    Message msg = new Message();
                                    msg.obj = errorMessage;
                                    // Transport errors go to inter_error, which shows a
                                    // bad-request message and closes the progress dialog.
                                    inter_error.sendMessage(msg);

                                }

                            });
                } else {
                    // With no trial available, an auto-renewed product only shows a toast with the
                    // raw flag name.
                    if (product.getInt("is-auto-renewed") == 1) {
                        Toast.makeText(getParent(), "is-auto-renewed",
                                Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        else {
            // No progress dialog is closed on this path because none has been shown here yet apart
            // from the one opened by the try button.
            DialogHelper.showErrorWindow(getParent(),
                    getString(R.string.error_connection),
                    getString(R.string.dialog_button_close));
        }
    }

    /**
     * Handler that processing response from server
     * after user want to get trial license.And if all was good
     * update product json
     */
    public Handler handler_try_product = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog is closed before any result dialog so the two do not overlap.
            stopProgressDialog();
            if (msg.what == 1) {
                JSONObject tryJson = (JSONObject) msg.obj;
                if (CatalogContainer.IsSucuses(tryJson)) {

                    try {
                        // Every key in the returned "product" object overwrites or adds the same
                        // key in the local product, so the refreshed buttons reflect the new trial
                        // license.
                        JSONObject productCome = tryJson.getJSONObject("product");

                        JSONArray namesofProduct = productCome.names();
                        for (int i = 0; i < namesofProduct.length(); i++) {
                            product.put(namesofProduct.getString(i),
                                    productCome.get(namesofProduct.getString(i)));
                        }
                        set_available_buttons();
                        // After a successful trial the grandparent tab activity starts its update
                        // activity and this screen closes.
                        int k = 1;
                        ((LancherTabActivity) getParent().getParent()).startUpdateActivity(k);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    try {
                        // An expired token is cleared, the user is told to log in again, and the
                        // try button is clicked from code to resend the trial request.
                        if (tryJson.getJSONObject("error").getString("type").equals("authen-token-expired")) {
                            AccountClass.getInstance(getParent()).setAuthen_token("");
                            DialogHelper.showErrorAuthenTokenExpired(getString(R.string.catalog_title_Authentication_Expired),
                                    getString(R.string.catalog_msg_Please_login_again),
                                    getParent(), handlerOnShowErrorBay);
                            ((Button) findViewById(R.id.tryy)).performClick();
                        } else {
                            // Other errors show the server's "description" text after the trial
                            // error prefix.
                            DialogHelper.showErrorWindow(getParent(), getString(R.string.error_try_product) + tryJson.getJSONObject("error").getString("description"), getString(R.string.dialog_button_close));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }

        ;
    };

    /**
     * After request to server about authenticate user to productStore
     * data send to this handler it check if all is ok and after send again http proper
     * request to server.
     */
    final Handler handlerOnAuthenticate = new Handler() {
        public void handleMessage(Message msg) {
            stopProgressDialog();
            // msg.arg1 selects the outcome: 0 carries an error object whose "details" are shown, 1
            // carries the new token as msg.obj.
            if (msg.obj != null) {
                switch (msg.arg1) {
                    case 0: {
                        JSONObject error = (JSONObject) msg.obj;
                        try {
                            DialogHelper.showErrorWindow(getParent(), error.getJSONObject("error").getString("details"), getString(R.string.dialog_button_close));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                    case 1: {
                        // The token must be stored before retrying, otherwise
                        // preSendRequestBuyInstalProduct would show the authentication window
                        // again.
                        AccountClass.getInstance(getParent()).setAuthen_token(msg.obj.toString());
                        preSendRequestBuyInstalProduct();
                        Toast.makeText(getParent(), getString(R.string.product_mas_authenticate_secuses), Toast.LENGTH_LONG).show();

                    }
                    break;

                }
            }
        }
    };

    /**
     * Handler that processing response from server
     * after user want to buy  license. And if all was good
     * the purchase complete dialog is shown.
     */
    public Handler handlerBuyProject = new Handler() {
        public void handleMessage(Message msg) {
            stopProgressDialog();
            // The buy result arrives as a JSON object in msg.obj and is checked with
            // CatalogContainer.IsSucuses.
            JSONObject buyResaltJson = (JSONObject) msg.obj;
            Log.e("handlerBuyProject", "Succussed buy" + buyResaltJson);
            if (CatalogContainer.IsSucuses(buyResaltJson)) {

                try {
                    JSONObject productCome = buyResaltJson.getJSONObject("product");

                    // Like the trial handler, each key of the returned product is copied into the
                    // local product before the purchase complete dialog is requested.
                    JSONArray namesofProduct = productCome.names();
                    for (int i = 0; i < namesofProduct.length(); i++) {
                        product.put(namesofProduct.getString(i),
                                productCome.get(namesofProduct.getString(i)));
                    }
                    showBaySucussesDialog.sendEmptyMessage(0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    // Each field of the error object is logged under its own name before the error
                    // type decides which dialog to show.
                    JSONArray namas = buyResaltJson.getJSONObject("error").names();
                    for (int i = 0; i < namas.length(); i++) {
                        try {
                            Log.v(namas.getString(i),
                                    buyResaltJson.getJSONObject("error")
                                            .getString(namas.getString(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An expired token leads to handlerOnShowErrorBay; an expired card gets its
                    // own message; any other error uses the text built by getErrorMessageOfBay.
                    if (buyResaltJson.getJSONObject("error").getString("type")
                            .equals("authen-token-expired")) {
                        DialogHelper.showErrorAuthenTokenExpired(
                                getString(R.string.catalog_title_Authentication_Expired),
                                getString(R.string.catalog_msg_Please_login_again), getParent(),
                                handlerOnShowErrorBay);
                    } else if (buyResaltJson.getJSONObject("error").getString(
                            "type").equals("card-expired")) {
                        DialogHelper.showErrorWindow(getParent(),
                                getString(R.string.account_error_card_expiered),
                                getString(R.string.dialog_button_close));
                    } else {
                        DialogHelper.showErrorWindow(getParent(),
                                CatalogContainer.getInstance(getParent())
                                        .getErrorMessageOfBay(buyResaltJson.getJSONObject("error")),
                                getString(R.string.dialog_button_close));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ;
    };

    public final Handler handlerOnShowErrorBay = new Handler() {

        public void handleMessage(Message msg) {
            // Clearing the token and clicking buy from code repeats the purchase flow:
            // confirmation, then preSendRequestBuyInstalProduct, which now finds no token and asks
            // the user to authenticate.
            AccountClass.getInstance(getParent()).setAuthen_token("");
            ((Button) findViewById(R.id.buy)).performClick();
        }

    };

    /**
     * Handler that is called when user successfully got some products
     */
    public Handler showBaySucussesDialog = new Handler() {
        public void handleMessage(Message msg) {
            // PurcaseComplite receives the result of the purchase complete dialog.
            DialogHelper.ShowMessagePurcaseComplite(getParent(), PurcaseComplite);
        }
    };


    /**
     * Handler that finish detail activity
     */
    Handler PurcaseComplite = new Handler() {
        public void handleMessage(Message msg) {
            // Only what = 0 closes the detail screen; any other value leaves it open.
            if (msg.what == 0) {
                finish();
            }
        }
    };

    Handler handlerFinishUninstall = new Handler() {
        public void handleMessage(Message msg) {
            stopProgressDialog();
            TargetFactory.getInstance().getComponentFactory();
            // Runs after the background removal, so isInstalledComponent now returns null and the
            // product is no longer shown as managed.
            set_available_buttons();
            Toast.makeText(getParent(), getString(R.string.product_button_uninstal_secusses), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Use into UI for decide between states and choose what state we want.
     * We have handled click on State.
     */
    AdapterView.OnItemSelectedListener spinerLisener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {

            // Any selection, including one made from code, is ignored offline apart from an error
            // message; the spinner is not moved back.
            if (ApplicationPDB.getInstance(getParent()).isNetworkAvailable()) {
                Log.e("OnItemSelectedListener", "onItemSelected  position = "
                        + arg2);

                // Positions map to the auto-renew flag: 0 requests turning it on, 1 turning it
                // off. For example with previous_state 1, choosing 0 calls AutoRenewProduct(true);
                // choosing 1 again changes nothing.
                int current_state = previous_state;
                if (current_state == arg2) {
                    Log.e("OLD", "onItemSelected  position = " + arg2);
                } else {
                    Log.e("NEW state", "state" + arg2);
                    // While setAutoRenewState is restoring the spinner the flag is false, so the
                    // restored position is not treated as a user request.
                    if (change_spinner_state) {
                        Log.e("call autorenew", "autorenew" + arg2);
                        if (arg2 == 0 && arg2 != previous_state) {
                            AutoRenewProduct(true);
                        } else if (arg2 == 1 && arg2 != previous_state) {
                            AutoRenewProduct(false);
                        }
                    }
                }
            } else {
                DialogHelper.showErrorWindow(getParent(),
                        getString(R.string.error_connection),
                        getString(R.string.dialog_button_close));
                stopProgressDialog();
            }

        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * When the user confirms the autorenew dialog, sends the autorenew request to the server
     */
    Handler AutorenewClick = new Handler() {
        public void handleMessage(Message msg) {
            // what = 0 means the user confirmed the auto-renew dialog; the value sent is
            // autoRenew, the one captured when that dialog was shown.
            if (msg.what == 0) {
                CatalogContainer.getInstance(getParent()).autrenewSetProduct(
                        prod_id, autoRenew, handlerOnAutoRenew);
            }

        }
    };
    /**
     * Handles the result of authentication before changing autorenew
     */
    final Handler handlerAuthenticateForRenew = new Handler() {
        public void handleMessage(Message msg) {
            stopProgressDialog();
            if (msg.obj != null) {
                // msg.arg1 0 carries an error whose "details" are shown with a retry window, after
                // which the spinner returns to the product's stored state; 1 carries the new
                // token.
                switch (msg.arg1) {
                    case 0: {
                        JSONObject error = (JSONObject) msg.obj;
                        try {
                            DialogHelper
                                    .showErrorWithRetryWindow(
                                            getParent(),
                                            error.getJSONObject("error")
                                                    .getString("details"),
                                            null
                                    );
                            setAutoRenewState();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 1: {
                        AccountClass.getInstance(getParent()).setAuthen_token(
                                msg.obj.toString());
                        // With the token now stored, AutoRenewProduct goes straight to the
                        // confirmation dialog for the value the user originally picked.
                        AutoRenewProduct(Autorenew);
                        Toast.makeText(getParent(),
                                getString(R.string.product_mas_authenticate_secuses),
                                Toast.LENGTH_LONG).show();

                    }
                    break;

                }
            }
        }
    };


    /**
     * Handler that process the server response to the autorenew request. On success
     * the new autorenew state is put to JSONObject product, otherwise an error is shown.
     */
    final Handler handlerOnAutoRenew = new Handler() {
        public void handleMessage(Message msg) {
            stopProgressDialog();
            if (msg.obj != null) {
                JSONObject rezultOnRenew = (JSONObject) msg.obj;
                // On success the product flag and previous_state are updated together, so the
                // spinner's current position is now accepted as the known state.
                if (CatalogContainer.IsSucuses(rezultOnRenew)) {
                    try {
                        if (Autorenew) {
                            product.put("is-auto-renewed", 1);
                        }
                        else {
                            product.put("is-auto-renewed", 0);
                        }
                        // For example, a confirmed request to turn auto-renew on leaves
                        // previous_state at 0, matching spinner position 0.
                        previous_state = Autorenew ? 0 : 1;

                    } catch (JSONException e) {
                        Log.e("error", e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    JSONObject error = (JSONObject) msg.obj;
                    try {
                        // An expired token goes to handlerOnShowErrorAutoRenew; an expired card
                        // shows a fixed message; other errors show the server "details" and put
                        // the spinner back to the product's stored state.
                        if (error.getJSONObject("error").getString("type")
                                .equals("authen-token-expired")) {
                            DialogHelper
                                    .showErrorAuthenTokenExpired(
                                            getString(R.string.catalog_title_Authentication_Expired),
                                            getString(R.string.catalog_msg_Please_login_again),
                                            getParent(), handlerOnShowErrorAutoRenew);
                        } else if (error.getJSONObject("error").getString(
                                "type").equals("card-expired")) {
                            DialogHelper.showErrorWindow(getParent(),
                                    getString(R.string.account_error_card_expiered),
                                    getString(R.string.dialog_button_close));
                        } else {
                            DialogHelper.showErrorWindow(getParent(), error
                                            .getJSONObject("error").getString("details"),
                                    getString(R.string.dialog_button_close));
                            setAutoRenewState();
                            Log.e("NO renew", "no renew");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public final Handler handlerOnShowErrorAutoRenew = new Handler() {

        public void handleMessage(Message msg) {
            // Clearing the token makes AutoRenewProduct open the authentication window, after
            // which the spinner is reset to the product's last stored state.
            AccountClass.getInstance(getParent()).setAuthen_token("");
            AutoRenewProduct(Autorenew);
            DialogHelper.showAuthenticateWindow(getParent(),
                    AccountClass.getInstance(getParent()).getEmail(),
                    null, dialog_back_pressed, null, inter_error);
            setAutoRenewState();
        }

    };

    public final Handler dialog_back_pressed = new Handler() {
        public void handleMessage(Message msg) {

            // what = 0 signals that the authentication window was left with back; the spinner is
            // reverted, and in every case the progress dialog is closed.
            if (msg.what == 0) {
                setAutoRenewState();
            }
            stopProgressDialog();

        }
    };

    /**
     * Hides the progress dialog when an account is needed
     */
    public final Handler need_account = new Handler() {
        public void handleMessage(Message msg) {
            // Only what = 0 closes the progress dialog; other values leave it up.
            if (msg.what == 0) {
                stopProgressDialog();
            }
        }
    };


    /**
     * Show message with error about a bad request.
     */
    final Handler inter_error = new Handler() {
        public void handleMessage(Message msg) {
            // The error text itself is not shown; any non-null object gives the fixed bad-request
            // message, and the progress dialog is closed either way.
            if (msg.obj != null) {
                DialogHelper.showErrorWindow(getParent(),
                        getString(R.string.dialog_bad_request),
                        getString(R.string.dialog_button_close));
            }
            stopProgressDialog();
        }
    };

    /**
     * Check if the given value of the product equals 1
     *
     * @param valueName - name of value in json object
     * @return true it have otherwise false
     */
    private boolean getState(String valueName) {
        // Reads valueName as an int and returns true only for exactly 1; for example 1 gives true,
        // 0 or 2 give false, and a missing or non-numeric key is caught and gives false.
        boolean z = true;
        try {
            if (product.getInt(valueName) != 1) {
                z = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            z = false;
        }
        return z;
    }

    public void onBackPressed() {
        // Called directly by the uninstall listener when there is no installed component.
        super.onBackPressed();
    }

    /**
     * Function that count how much dayes was put to trial to use product
     *
     * @param expD - end date when trial became expired.
     * @return string representation of informaton.
     */
    private String getTrialExpiriesDays(Date expD) {
        // The server's date is used when ApplicationPDB has one; otherwise the device clock is the
        // reference.
        Date serverDate = ApplicationPDB.getInstance(getParent()).getServerDate();
        if (serverDate == null)
            serverDate = new Date();

        int days = ApplicationPDB.getDaysDistenition(serverDate, expD);
        // The day count comes from ApplicationPDB.getDaysDistenition; for example 5 gives the
        // "expires in" text followed by " 5 days", while 0 or any negative count gives the expired
        // text.
        return (days > 0) ? (getString(R.string.catalog_button_Trial_expires_in) + " " + days + " days") : getString(R.string.catalog_button_Trial_expired);
    }

    private Date getDate(String dateString) {
        Log.v("getDate", dateString);
        // The current time is the fallback returned when parsing fails.
        Date returnDate = new Date();

        DateFormat m_dateFormat;
        // The pattern expects date and time separated by a literal T and ending in a literal Z,
        // and the formatter reads the fields in GMT.
        m_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        m_dateFormat.setTimeZone(TimeZone.getTimeZone("Z"));

        Log.v("getDate:returnDate", returnDate.toString());
        try {
            returnDate = m_dateFormat.parse(dateString);
        } catch (ParseException e) {
            Log.i("Error", e.getMessage());
            e.printStackTrace();
        }

        Log.v("getDate:returnDate", returnDate.toString());
        return returnDate;
    }

    private void showRelatedCategory() {
        // The names are copied into an array because the dialog needs an array, and the click
        // handler uses the same array to know which name was chosen.
        final String[] dialog_items = new String[rel_categories.size()];
        for (int i = 0; i < rel_categories.size(); i++) {
            dialog_items[i] = rel_categories.get(i).toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle(R.string.product_button_Related_Categories);
        builder.setItems(dialog_items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String id_category = "";
                try {
                    // Category ids are not stored with the names, so the id is found again by
                    // scanning the catalog's categories for the chosen name; with several matches
                    // the last one wins.
                    JSONArray jArray = cat.getJSONArray("categories");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);

                        if (jsonObject.get("name").equals(dialog_items[item])) {
                            id_category = jsonObject.getString("id");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If no category matches, id_category stays empty and the catalog screen is opened
                // with an empty id under the key "category".
                Intent intent = new Intent(DetailBayActivity.this, CatalogProductActivity.class);
                intent.putExtra("CategoryID", id_category);
                intent.putExtra("name_category", dialog_items[item]);
                ((ActivityStackCatalog) getParent()).push("category" + id_category, intent);
            }
        });
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Check if the license has expired relative to the server date
     *
     * @param expD - expiration date of the license
     * @return true if no days are left, otherwise false
     */
    private boolean isLicenesFinish(Date expD) {

        Date fromDate = ApplicationPDB.getInstance(getParent()).getServerDate();
        if (fromDate == null)
            fromDate = new Date();

        int days = ApplicationPDB.getDaysDistenition(fromDate, expD);
        // Zero or fewer remaining days counts as expired; for example 1 day left gives false and 0
        // gives true.
        return days <= 0;
    }

    /**
     * Auto-renew value captured when the confirmation dialog is shown; AutorenewClick sends this
     * one, while Autorenew keeps the value for the authentication and result handlers.
     */
    boolean autoRenew;

    public void AutoRenewProduct(boolean autorenewVal) {
        int flag_back_pressed = 0;
        Log.v("AutoRenewProduct",autorenewVal+"");
        // The requested value is saved first because the authentication and result handlers read
        // it after the asynchronous round trip.
        Autorenew = autorenewVal;
        // Without a token the user must authenticate first; handlerAuthenticateForRenew then calls
        // this method again with the saved value.
        if (AccountClass.getInstance(getParent()).getAuthen_token()
                .equals("")) {

            showProgressDialogLoading();

            DialogHelper.showAuthenticateWindow(getParent(),
                    AccountClass.getInstance(getParent()).getEmail(),
                    handlerAuthenticateForRenew, dialog_back_pressed, null,
                    inter_error);
            if (flag_back_pressed == 1) {
                setAutoRenewState();
            }
        } else {
            // With a token the user is only asked to confirm; AutorenewClick sends the request
            // when they do.
            showDialogAutoRenew(autorenewVal);
        }
    }


    public void showDialogAutoRenew(boolean autorenewVal) {

        autoRenew = autorenewVal;
        DialogHelper.ShowMessageWindowAutoRenew(getParent(), autorenewVal,
                AutorenewClick);
    }

    /**
     * Moves the spinner back to the product's stored "is-auto-renewed" state: 1 selects position
     * 0, anything else position 1.
     */
    private void setAutoRenewState() {
        stopProgressDialog();
        // The flag is cleared around setSelection so the resulting selection event is not sent to
        // the server as a user choice.
        change_spinner_state = false;
        Spinner spinerAutorenew = (Spinner) findViewById(R.id.spinnerAutorenew);
        if (getState("is-auto-renewed")) {
            spinerAutorenew.setSelection(0);
        } else {
            spinerAutorenew.setSelection(1);
        }
        // previous_state is synced to the restored position, so even a selection callback that
        // arrives after the flag is reset sees no change.
        previous_state = spinerAutorenew.getSelectedItemPosition();
        change_spinner_state = true;
    }
}
