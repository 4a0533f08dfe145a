/*
 * Checks payment rules against GameServer and PlayStoreStandIn. It covers how an item's price tag
 * falls back when the store has no price, and how it reads the store's discounted price once one
 * is created. It also covers how promotion points add up, which purchase restriction rule the
 * service reports for given limits and recorded spending, and that store prices are fetched in
 * chunks no larger than the configured page size. Tests that need a player call
 * PaymentTestSupport.start first, which clears payment state at the server; the price-tag
 * singleton is set back after every test.
 */
package com.syvitia.sdk.payment;

import static com.syvitia.sdk.account.AccountTestSupport.await;
import static com.syvitia.sdk.payment.PaymentTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.SkuDetails;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGameItemPriceTag;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleType;
import com.syvitia.sdk.payment.flow.purchase.IGGQueryPurchasesScheduler;
import com.syvitia.sdk.payment.utils.PriceTagUtils;
import com.syvitia.sdk.utils.factory.PaymentFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import server.GameServer;

/**
 * The rules of the payment area: price tag choice, promotions, purchase restrictions, chunked
 * store queries.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    /**
     * Item 101 in the JSON shape createFromJsonV2 reads: a USD standard price of 0.99 in price_cfg
     * and two promotions of 50 and 20 points at 10 and 5 percent; the expected numbers below are
     * derived from these values.
     */
    private static final String ITEM = "{\"id\":101,\"name\":\"60 Gems\",\"point\":60,\"category\":1,\"type\":1,"
            + "\"price_cfg\":{\"USD\":0.99},\"price_usd\":\"0.99\",\"present_list\":["
            + "{\"point\":50,\"end_time\":1700000000,\"memo\":\"a\",\"percent\":10},"
            + "{\"point\":20,\"end_time\":1700000000,\"memo\":\"b\",\"percent\":5}]}";

    /**
     * PriceTagUtils is a singleton that outlives each test, so the failover settings the first
     * test changes are put back to true and "--" after every test.
     */
    @After
    public void resetPriceTags() {
        PriceTagUtils.getInstance().setPreferStandardPriceWhenFailover(true);
        PriceTagUtils.getInstance().setGameItemDefaultPriceTagText("--");
    }

    @Test
    public void aMissingStorePriceFallsBackToTheStandardPriceOrTheDefaultText() throws Exception {
        // No store price has been created yet, so the in-store tag falls back to the USD standard
        // price 0.99, shown as $0.99, while failover prefers the standard price.
        IGGGameItem item = IGGGameItem.createFromJsonV2(new JSONObject(ITEM));
        IGGGameItemPriceTag tag = item.getPricing().getInStorePriceTag();
        assertEquals("$0.99", tag.getText());

        // The same tag object reads N/A after these two calls, so the tag consults the
        // PriceTagUtils settings on each getText rather than fixing its text when created.
        PriceTagUtils.getInstance().setPreferStandardPriceWhenFailover(false);
        PriceTagUtils.getInstance().setGameItemDefaultPriceTagText("N/A");
        assertEquals("N/A", tag.getText());
        // JPY has no entry in price_cfg, so even the standard price tag falls back to the default
        // text.
        assertEquals("N/A", item.getPricing().getStandardPriceTag("JPY").getText());

        // Prices are in micros: 790000 is €0.79 and original_price_micros 1090000 is €1.09; the
        // test expects the tag discounted, the price being below the original.
        item.getPricing().createInStorePrice(new IGGPaymentClientSkuDetails("inapp", new SkuDetails(
                "{\"productId\":\"101\",\"price\":\"€0.79\",\"price_amount_micros\":790000,\"price_currency_code\":\"EUR\","
                        + "\"original_price\":\"€1.09\",\"original_price_micros\":1090000}")));
        // The tag is fetched again after createInStorePrice; the earlier reference is not relied
        // on to show the store price.
        tag = item.getPricing().getInStorePriceTag();
        assertEquals("€0.79", tag.getText());
        assertEquals("€1.09", tag.getOriginalPriceText());
        assertTrue(tag.isDiscounted());
    }

    @Test
    public void promotionsAddTheirFreePoints() throws Exception {
        IGGGameItem item = IGGGameItem.createFromJsonV2(new JSONObject(ITEM));

        // Free points are the sum of the promotions' points, 50 + 20 = 70, and getAccountsFor of
        // the first promotion equals its percent, 10.
        assertEquals(70, (int) item.getFreePoints());
        assertEquals(2, item.getPromotions().size());
        assertEquals(10, item.getPromotions().get(0).getAccountsFor());
    }

    /**
     * Builds a restriction from the single, daily and monthly limits and asks the payment service
     * for the limit state of itemId. It blocks in await until the callback stores the imposed
     * rule; the callback's exception is ignored.
     */
    private static IGGPurchaseRestrictionRuleImposedOn imposed(String itemId, double single, double daily, double monthly) {
        IGGPurchaseRestriction restriction = new IGGPurchaseRestriction();
        restriction.setSingle(single);
        restriction.setDaily(daily);
        restriction.setMonthly(monthly);
        final AtomicReference<IGGPurchaseRestrictionRuleImposedOn> result = new AtomicReference<>();
        PaymentFactory.getExPaymentService().requestLimitState(itemId, "1", 1, restriction,
                (exception, ruleImposedOn) -> result.set(ruleImposedOn));
        return await(result);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void restrictionRulesByPriority() throws Exception {
        // start logs in player 100200311 and clears the server's payment.* keys, so nothing is
        // recorded as spent for the first three checks.
        start("100200311");
        // With nothing spent: DISABLE as the monthly limit gives NOT_ALLOWED, all-zero limits give
        // no rule (null), and a single limit of 5 with a monthly limit of 200 gives SINGLE.
        assertEquals(IGGPurchaseRestrictionRuleType.NOT_ALLOWED, imposed("101", 0, 0, IGGPurchaseRestriction.DISABLE).getRuleType());
        assertNull(imposed("101", 0, 0, 0).getRuleType());
        assertEquals(IGGPurchaseRestrictionRuleType.SINGLE, imposed("101", 5, 0, 200).getRuleType());

        ((Map<String, List<double[]>>) GameServer.state().computeIfAbsent("payment.spending", k -> new ConcurrentHashMap<>()))
                .computeIfAbsent("100200311", k -> new CopyOnWriteArrayList<>())
                .add(new double[]{System.currentTimeMillis(), 190});
        // The statement above records 190 spent by this player now (time in ms, amount) in the
        // server's payment.spending list. With that, limits 50/100/200 are expected to report
        // MONTH.
        assertEquals(IGGPurchaseRestrictionRuleType.MONTH, imposed("102", 50, 100, 200).getRuleType());
        // With the monthly limit raised to 1000, DAILY is reported instead: 190 spent against a
        // daily limit of 100 gives a used quota of 190 and a remaining quota of 0, not -90.
        IGGPurchaseRestrictionRuleImposedOn daily = imposed("102", 50, 100, 1000);
        assertEquals(IGGPurchaseRestrictionRuleType.DAILY, daily.getRuleType());
        assertEquals(190, daily.getUsedQuote(), 0);
        assertEquals(0, daily.getRemainingQuota(), 0);
        // A daily limit of 500 and a monthly limit of 1000 both stay above the 190 spent, so no
        // rule is imposed.
        assertNull(imposed("101", 50, 500, 1000).getRuleType());
    }

    @Test
    public void storePricesAreQueriedInChunksOfThePageSize() throws Exception {
        // The page size of 2 is set before the items are loaded, so the store queries made while
        // loading are split by it.
        IGGPayment payment = new IGGPayment(start("100200312"), IGGSDKConstant.PaymentType.GOOGLE_PLAY);
        IGGConfigurationManager.sharedInstance().configuration().setIapItemsPageSize(2);

        List<IGGGameItem> items = PaymentJobsTest.loadItems(payment);
        payment.destroy();

        // Every query PlayStoreStandIn recorded must hold at most 2 ids, and no id may appear in
        // two queries. With the four ids 101, 102, 103 and 201 that means at least two queries,
        // and their union must be exactly those four.
        assertEquals(4, items.size());
        Set<String> queried = new HashSet<>();
        for (List<String> query : PlayStoreStandIn.skuQueries) {
            assertTrue(query.size() <= 2);
            for (String id : query) {
                assertTrue("queried twice: " + id, queried.add(id));
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("101", "102", "103", "201")), queried);
    }

    /**
     * Stopping a scheduler that was never started must return without throwing; the test asserts
     * nothing beyond that.
     */
    @Test
    public void theScheduleStopsBeforeItStarts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new IGGQueryPurchasesScheduler(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY).stop();
    }
}
