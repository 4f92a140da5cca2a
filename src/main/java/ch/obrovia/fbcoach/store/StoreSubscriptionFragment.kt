/*
 * Shows two subscription offers from the Play Billing library and lets the user buy one or switch
 * between them. onViewCreated builds the BillingClient with this fragment as its purchase
 * listener, starts the connection and wires both buttons. Once setup succeeds,
 * loadSubscriptionDetails fills the two offer panels and then updateSubscriptionInfo reads the
 * subscriptions the user owns. That query and onPurchasesUpdated both acknowledge an
 * unacknowledged first purchase, store its SKU and token in currentSkuAndPurchaseToken and call
 * updateButtons. A failed step shows a dialog whose Retry button reruns that same step.
 */
package ch.obrovia.fbcoach.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import ch.obrovia.fbcoach.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class StoreSubscriptionFragment : Fragment(), PurchasesUpdatedListener {

    companion object Constants {
        /**
         * These product ids are requested in loadSubscriptionDetails and compared with the stored
         * purchase SKU in updateButtons, so they must match the ids configured for the store
         * listing.
         */
        public const val MONTHLY_SKU = "subscription_monthly"
        public const val YEARLY_SKU = "subscription_yearly"
    }

    private lateinit var billingClient: BillingClient

    /**
     * Holds the SKU and purchase token of the subscription currently held. Both empty means none
     * is recorded, so the buttons launch a plain purchase rather than a replacement.
     */
    private var currentSkuAndPurchaseToken: Pair<String, String> = Pair("", "")

    /**
     * These are set only in the success branch of the loadSubscriptionDetails callback, and the
     * click listeners read them from there.
     */
    private lateinit var monthlySkuDetails: SkuDetails
    private lateinit var yearlySkuDetails: SkuDetails

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_store_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because this fragment is the listener, the outcome of every flow launched by the buttons
        // comes back through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // The connection is asynchronous. The buttons are wired at once, but the details they pass
        // arrive only after setup succeeds and loadSubscriptionDetails runs.
        initiateBillingConnection()

        requireView().findViewById<AppCompatButton>(R.id.subscribe_monthly).setOnClickListener {
            // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(monthlySkuDetails)

            // When a subscription is recorded, its SKU and token turn this flow into a change from
            // that subscription rather than a second, separate purchase.
            if (currentSkuAndPurchaseToken.first.isNotEmpty() && currentSkuAndPurchaseToken.second.isNotEmpty()) {
                flowParams.setOldSku(
                    currentSkuAndPurchaseToken.first,
                    currentSkuAndPurchaseToken.second
                )
            }

            billingClient.launchBillingFlow(requireActivity(), flowParams.build())
        }

        requireView().findViewById<AppCompatButton>(R.id.subscribe_yearly).setOnClickListener {
            // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(yearlySkuDetails)

            if (currentSkuAndPurchaseToken.first.isNotEmpty() && currentSkuAndPurchaseToken.second.isNotEmpty()) {
                flowParams.setOldSku(
                    currentSkuAndPurchaseToken.first,
                    currentSkuAndPurchaseToken.second
                )
            }

            billingClient.launchBillingFlow(requireActivity(), flowParams.build())
        }
    }

    /**
     * Shows a dialog with a title and a single Retry button. Each caller passes the step to rerun,
     * so a retry repeats only the step that failed.
     */
    fun failedToLoadData(retryAction: () -> Unit) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.failed_to_load_data)
            .setPositiveButton(R.string.retry) { dialog, which ->
                retryAction()
            }
            .show()
    }

    fun initiateBillingConnection() {
        // Connect to Google Play by calling the startConnection() method. This method
        // accepts a BillingClientStateListener. Implement the BillingClientStateListener
        // interface and its callback methods to receive notification that the billing
        // client has finished its setup and that it’s ready to make additional requests.
        billingClient.startConnection(object : BillingClientStateListener {
            // Any setup result other than OK is handled like a disconnect: nothing is queried, and
            // the user is asked to retry the connection.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready to make purchases
                    loadSubscriptionDetails()
                } else {
                    failedToLoadData { initiateBillingConnection() }
                }
            }

            override fun onBillingServiceDisconnected() {
                // Let the user retry the connection
                failedToLoadData { initiateBillingConnection() }
            }
        })
    }

    /**
     * Only an OK result whose first purchase is in the PURCHASED state changes anything.
     * Cancelled, failed, empty or pending results leave the state and the buttons as they were.
     * Only purchases[0] is inspected.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases.isNullOrEmpty()) {
                return
            }

            if (purchases[0].purchaseState != Purchase.PurchaseState.PURCHASED) {
                return
            }

            // The acknowledgement response is only printed. The stored SKU and token are updated
            // without waiting for it.
            if (!purchases[0].isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                acknowledgePurchaseParams.setPurchaseToken(purchases[0].purchaseToken)
                billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams.build(),
                    object : AcknowledgePurchaseResponseListener {
                        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                            println(billingResult)
                        }
                    })
            }

            // copy replaces both parts. For example, ("", "") becomes (YEARLY_SKU, token) after a
            // yearly purchase, and updateButtons then shows the yearly plan as subscribed.
            currentSkuAndPurchaseToken =
                currentSkuAndPurchaseToken.copy(purchases[0].sku, purchases[0].purchaseToken)

            updateButtons()
        }
    }

    /**
     * Requests details for both SKUs as subscription products. On success it fills both panels,
     * reads the owned subscriptions and hides the progress overlay. An error result or an empty
     * list offers a retry of this query instead.
     */
    fun loadSubscriptionDetails() {
        val skuList = listOf(MONTHLY_SKU, YEARLY_SKU)

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()

        // Perform a network query to get SKU details
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                skuDetailsList?.isEmpty() != true
            ) {
                // Details are taken by position: the first entry is used for the monthly panel and
                // button, and the second for the yearly ones.
                monthlySkuDetails = skuDetailsList!![0]
                yearlySkuDetails = skuDetailsList[1]

                updateMonthlyWithDetails(monthlySkuDetails)
                updateYearlyWithDetails(yearlySkuDetails)

                // This runs after both panels are filled, so the buttons already reflect an
                // existing subscription when the overlay is removed.
                updateSubscriptionInfo()

                requireView().findViewById<RelativeLayout>(R.id.progress_container).visibility =
                    View.GONE
            } else {
                failedToLoadData { loadSubscriptionDetails() }
            }
        }
    }

    /**
     * Queries owned subscriptions synchronously and follows the same path as onPurchasesUpdated.
     * Only the first purchase is considered, and only if it is PURCHASED: it is acknowledged if
     * needed, then recorded and shown on the buttons.
     */
    fun updateSubscriptionInfo() {
        // Query the subscriptions the user already owns
        val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchases = result.purchasesList
            // An empty list means the user owns no subscription. The buttons then keep the state
            // they have in the layout.
            if (purchases?.isEmpty() != true &&
                purchases!![0].purchaseState == Purchase.PurchaseState.PURCHASED
            ) {
                if (!purchases[0].isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    acknowledgePurchaseParams.setPurchaseToken(purchases[0].purchaseToken)
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams.build(),
                        object : AcknowledgePurchaseResponseListener {
                            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                                println(billingResult)
                            }
                        })
                }

                currentSkuAndPurchaseToken =
                    currentSkuAndPurchaseToken.copy(purchases[0].sku, purchases[0].purchaseToken)

                updateButtons()
            }
        } else {
            // Only a result other than OK offers a retry. Owning nothing is a normal outcome and
            // shows no dialog.
            failedToLoadData { updateSubscriptionInfo() }
        }
    }

    /**
     * Maps the stored SKU to button states. The held plan shows "subscribed" and is disabled; the
     * other plan shows "subscribe" and stays enabled so the user can switch. Any other SKU,
     * including the empty initial value, leaves both buttons untouched.
     */
    private fun updateButtons() {
        when (currentSkuAndPurchaseToken.first) {
            YEARLY_SKU -> {
                requireView().findViewById<AppCompatButton>(R.id.subscribe_monthly)
                    .setText(R.string.subscribe)
                requireView().findViewById<AppCompatButton>(R.id.subscribe_yearly)
                    .setText(R.string.subscribed)

                requireView().findViewById<AppCompatButton>(R.id.subscribe_monthly).isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.subscribe_yearly).isEnabled = false
            }
            MONTHLY_SKU -> {
                requireView().findViewById<AppCompatButton>(R.id.subscribe_monthly)
                    .setText(R.string.subscribed)
                requireView().findViewById<AppCompatButton>(R.id.subscribe_yearly)
                    .setText(R.string.subscribe)

                requireView().findViewById<AppCompatButton>(R.id.subscribe_monthly).isEnabled = false
                requireView().findViewById<AppCompatButton>(R.id.subscribe_yearly).isEnabled = true
            }
        }
    }

    /**
     * Fills the monthly panel with the store's title, description and already formatted price
     * string. The title is shortened first by removeAppNameSuffix.
     */
    fun updateMonthlyWithDetails(details: SkuDetails) {
        requireView().findViewById<TextView>(R.id.title_monthly).text = removeAppNameSuffix(details.title)
        requireView().findViewById<TextView>(R.id.description_monthly).text = details.description
        requireView().findViewById<TextView>(R.id.price_monthly).text = details.price
    }

    fun updateYearlyWithDetails(details: SkuDetails) {
        requireView().findViewById<TextView>(R.id.title_yearly).text = removeAppNameSuffix(details.title)
        requireView().findViewById<TextView>(R.id.description_yearly).text = details.description
        requireView().findViewById<TextView>(R.id.price_yearly).text = details.price
    }

    /**
     * Removes a space followed by a bracketed part at the end of the title: "Plan (App)" becomes
     * "Plan". Because the greedy .* runs from the first " (" to the final ")", "A (x) B (y)"
     * becomes "A". A title that does not end with ")" is returned unchanged.
     */
    private fun removeAppNameSuffix(input: String): String {
        // "(Name of the App)" at the end of the string.
        val regex = Regex(" \\(.*\\)$")
        return regex.replace(input, "")
    }
}
