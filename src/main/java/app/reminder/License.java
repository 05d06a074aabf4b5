/*
 * Holds one product license as plain public fields, filled either from a ProductLicenseForClient
 * message or field by field, plus the rules that read those fields. Expiry is judged from
 * epoch-millisecond dates. isExpired prefers a verified date over the raw one and adds
 * gracePeriodMs only for uncancelled subscription types, while expireAfterMinutes sets a verified
 * date relative to now. User-facing texts pass through substitutePrice, which first lets an
 * optional priceFormatter rewrite the template and then fills the price placeholder from
 * localPrice or productPrice. The priceFormatter is transient, so it has to be set again with
 * setPriceFormatter after deserialization.
 */
package app.reminder;

import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductLicenseForClient;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.billing2.SetupWizard;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class License implements Serializable {

    /**
     * Built with a double-brace initializer, which makes an anonymous HashSet subclass holding
     * four types. isRecurring checks membership here, but the grace period in isExpired covers
     * only SUBSCRIPTION and SOC_SUBSCRIPTION, not the two single types.
     */
    public static final Set<LicenseType> RECURRING_LICENSE_TYPES = new HashSet<LicenseType>(){{ add(LicenseType.SUBSCRIPTION); add(LicenseType.SINGLE_REGULAR); add(LicenseType.SOC_SUBSCRIPTION); add(LicenseType.SOC_SINGLE); }};
    public static final Logger LOG = com.velledex.utilities.logging.MoboLogger.INSTANCE.getLogger(License.class.getSimpleName());
    /**
     * Extra milliseconds after expiry during which an uncancelled SUBSCRIPTION or SOC_SUBSCRIPTION
     * still counts as unexpired; fixed at construction by both constructors.
     */
    public final long gracePeriodMs;
    public boolean availableForPurchase;
    public String productId;
    public String licenseId;
    public LicenseType licenseType;
    public String licenseDuration;
    public int licenseLevel;
    public String licenseName;
    public BigDecimal productPrice;
    public Date createDate;                 // record creation date
    public Date updateDate;                 // last time license was updated
    /**
     * Epoch milliseconds of cancellation; 0 means not cancelled, which isExpired,
     * expireAfterMinutes and toString all rely on.
     */
    public long cancelledDate;
    /**
     * Epoch milliseconds compared against System.currentTimeMillis; a value of 0 or less gets no
     * grace period in isExpired.
     */
    public long expirationDate;
    public String msisdn;
    public String serviceId;
    public String shortDescription;
    public String longDescription;
    public String purchaseButtonTextInactive;
    public String purchaseButtonTextActive;
    public int displaySequence;
    public ProductBillingMethod billingMethod;
    public boolean resubscribed;
    public String promoText01;
    public boolean availableOnDevice;
    public long trialPeriodMs;
    public long rowVersion;
    public BillingTrigger billingEvent;
    /**
     * Copy of expirationDate taken when it was set as verified; 0 means none, and then isExpired
     * falls back to expirationDate.
     */
    public long lastVerifiedExpirationDate;
    /**
     * Price text from the billing provider; it wins over productPrice in getDisplayPrice and
     * changes only when setLocalPrice's checks pass.
     */
    public String localPrice;
    public boolean resubDeferred;
    /**
     * Being transient, it is null after Java deserialization, and substitutePrice then skips the
     * host-resolving step.
     */
    public transient VpnBase priceFormatter;

    /**
     * Leaves every other field at its default, so billingEvent, createDate and updateDate stay
     * null until they are set.
     */
    public License(final long expirationGracePeriod) {
        gracePeriodMs = expirationGracePeriod;
    }

    /**
     * Copies the message field by field through the setters, so setPurchaseButtonTextInactive's
     * config override applies here as well. The expiry is stored unverified and
     * lastVerifiedExpirationDate is reset to 0; a nonzero expireMinutes then replaces both.
     * availableOnDevice, trialPeriodMs and localPrice are not taken from the message.
     */
    public License(ProductLicenseForClient licenseForClient, final long expirationGracePeriod, final long expireMinutes) {
        gracePeriodMs = expirationGracePeriod;
        // setOid discards its value, so the oid from the message is not kept.
        setOid(licenseForClient.getOid());
        setProductId(licenseForClient.getProductId());
        setLicenseId(licenseForClient.getLicenseId());
        setLicenseType(licenseForClient.getLicenseType());
        setLicenseDuration(licenseForClient.getLicenseDuration());
        setLicenseName(licenseForClient.getLicenseName());
        setShortDescription(licenseForClient.getShortDescription());
        setLongDescription(licenseForClient.getLongDescription());
        setPurchaseButtonTextInactive(licenseForClient.getPurchaseButtonTextInactive());
        setPurchaseButtonTextActive(licenseForClient.getPurchaseButtonTextActive());
        setProductPrice(licenseForClient.getProductPrice());
        setLicenseLevel(licenseForClient.getLicenseLevel());
        setAvailableForPurchase(licenseForClient.isAvailableForPurchase());
        setExpirationDate(licenseForClient.getLicenseExpirationDate(), false);
        setCancelledDate(licenseForClient.getCancelledDate());

        setCreateDate(licenseForClient.getCreateDate());
        setUpdateDate(licenseForClient.getUpdateDate());

        setMsisdn(licenseForClient.getMsisdn());
        setServiceId(licenseForClient.getBokuServiceId());
        setProductBillingMethod(licenseForClient.getProductBillingMethod());

        setResubscribed(licenseForClient.isResubscribed());
        setPromoText01(licenseForClient.getPromoText01());
        setDisplaySequence(licenseForClient.getDisplaySequence());
        setRowVersion(licenseForClient.getRowVersion());

        setBillingEvent(BillingTrigger.NOT_NEEDED);
        setLastVerifiedExpirationDate(0);
        setResubDeferred(licenseForClient.isResubDeferred());

        // Example: expireMinutes 5 at time T gives expirationDate and lastVerifiedExpirationDate
        // T+300000 and clears cancelledDate; a negative value puts the date in the past.
        if (expireMinutes != 0) {
            expireAfterMinutes(expireMinutes);
        }
    }

    public long getTrialPeriodMs() {
        return trialPeriodMs;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Counts only positive dates, while hasCancelDate counts any nonzero value; the two answers
     * differ for a negative date.
     */
    public boolean isCancelled() {
        return cancelledDate > 0;
    }

    /**
     * True only when a positive expiry equals the last verified one, so a later unverified
     * setExpirationDate makes it false until the date is verified again.
     */
    public boolean hasVerifiedExpiration() {
        return expirationDate > 0 && (expirationDate == lastVerifiedExpirationDate);
    }

    public boolean isAvailableForPurchase() {
        return availableForPurchase;
    }

    public void setAvailableForPurchase(boolean availableForPurchase) {
        this.availableForPurchase = availableForPurchase;
    }

    public boolean isAvailableOnDevice() {
        return availableOnDevice;
    }

    public void setAvailableOnDevice(boolean availableOnDevice) {
        this.availableOnDevice = availableOnDevice;
    }

    public boolean hasCancelDate() {
        return cancelledDate != 0;
    }

    public boolean isDisplaySequenceNegative() {
        return displaySequence < 0;
    }

    /**
     * A null licenseType is simply not found in the HashSet, which gives false.
     */
    public boolean isRecurring() {
        return RECURRING_LICENSE_TYPES.contains(licenseType);
    }

    public boolean isResubDeferred() {
        return resubDeferred;
    }

    public void setResubDeferred(boolean resubDeferred) {
        this.resubDeferred = resubDeferred;
    }

    /**
     * true while resubscribing is deferred and the license has not yet expired
     */
    public boolean shouldDeferResub() {
        // Logs at warn level each time it answers true.
        if (resubDeferred && System.currentTimeMillis() < expirationDate) {
            LOG.warn("deferResub license id: {} expDate: {}", licenseId, expirationDate);
            return true;
        } else {
            return false;
        }
    }

    public boolean isResubscribed() {
        return resubscribed;
    }

    public void setLocalPrice(String localPrice) {
        // The field changes only when the new value passes isNotEmptyString and differs from the
        // stored one per safeEquals. A rejected value keeps the old price, so this setter cannot
        // clear it.
        if (StringUtils.isNotEmptyString(localPrice) && !StringUtils.safeEquals(this.localPrice, localPrice)) {
            LOG.warn("billingProviderLocalPrice now: {} was: {}", localPrice, this.localPrice);
            this.localPrice = localPrice;
        }
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public long getCancelledDate() {
        return cancelledDate;
    }

    public void setCancelledDate(long cancelledDate) {
        this.cancelledDate = cancelledDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public int getDisplaySequence() {
        return displaySequence;
    }

    public void setDisplaySequence(int displaySequence) {
        this.displaySequence = displaySequence;
    }

    public long getLastVerifiedExpirationDate() {
        return lastVerifiedExpirationDate;
    }

    public void setLastVerifiedExpirationDate(long lastVerifiedExpirationDate) {
        this.lastVerifiedExpirationDate = lastVerifiedExpirationDate;
    }

    public String getLicenseDuration() {
        return licenseDuration;
    }

    public void setLicenseDuration(String licenseDuration) {
        this.licenseDuration = licenseDuration;
    }

    public long getExpirationDate() {
        return this.expirationDate;
    }

    /**
     * Passing isVerified true copies the date into lastVerifiedExpirationDate as well. False
     * leaves the previous verified date untouched, so isExpired keeps using that one while it is
     * nonzero.
     */
    public void setExpirationDate(long expirationDate, boolean isVerified) {
        this.expirationDate = expirationDate;
        if(isVerified) {
            setLastVerifiedExpirationDate(expirationDate);
        }
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public int getLicenseLevel() {
        return licenseLevel;
    }

    public void setLicenseLevel(int licenseLevel) {
        this.licenseLevel = licenseLevel;
    }

    public String getFormattedLicenseName() {
        return substitutePrice(licenseName);
    }

    public void setLicenseName(String licenseName) {
        this.licenseName = licenseName;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(LicenseType licenseType) {
        this.licenseType = licenseType;
    }

    public void setTrialPeriodMs(long trialPeriodMs) {
        this.trialPeriodMs = trialPeriodMs;
    }

    public String getFormattedLongDescription() {
        return substitutePrice(longDescription);
    }

    /**
     * Null templates pass through as null. The formatter rewrite runs before the price step, and
     * String.replace swaps every occurrence of the placeholder. Example: "Only %%PRICE%%/mo" with
     * localPrice null and productPrice 4.99 gives "Only 4.99/mo"; with no price at all the
     * placeholder stays in the text. Being final, it is the one path that every getFormatted
     * method below shares.
     */
    public final String substitutePrice(String template) {
        if (template == null) {
            return null;
        }
        if (priceFormatter != null) {
            template = priceFormatter.resolveHost(template);
        }
        String price = getDisplayPrice();
        if (price != null) {
            template = template.replace("%%PRICE%%", price);
        }
        return template;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public void setPriceFormatter(final VpnBase vpnBase) {
        priceFormatter = vpnBase;
    }

    /**
     * Marks the new date as verified and clears any cancellation, so isCancelled becomes false and
     * isExpired measures from now plus the given minutes.
     */
    public final void expireAfterMinutes(final long minutes) {
        setExpirationDate(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes), true );
        setCancelledDate(0);
    }

    public ProductBillingMethod getProductBillingMethod() {
        return billingMethod;
    }

    public void setProductBillingMethod(ProductBillingMethod productBillingMethod) {
        this.billingMethod = productBillingMethod;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    /**
     * The argument is dropped; no field in this class stores an oid.
     */
    public void setOid(Long oid) {
        // intentionally empty
    }

    public void setPromoText01(String promoText01) {
        this.promoText01 = promoText01;
    }

    /**
     * Falls back to BigDecimal.toString of productPrice when no localPrice is set. It returns null
     * when neither is present, which makes substitutePrice leave the placeholder unchanged.
     */
    public String getDisplayPrice() {
        return localPrice != null ? localPrice : productPrice != null ? productPrice.toString() : null;
    }

    public void setResubscribed(boolean resubscribed) {
        this.resubscribed = resubscribed;
    }

    public void setRowVersion(final long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getFormattedShortDescription() {
        return substitutePrice(shortDescription);
    }

    public String getFormattedPurchaseButtonTextInactive() {
        return substitutePrice(purchaseButtonTextInactive);
    }

    public String getFormattedPurchaseButtonTextActive() {
        return substitutePrice(purchaseButtonTextActive);
    }

    // Subscribe/unsubscribe dialog texts, used where billing config leaves them empty.
    public String getDialogTitle() {
        return getFormattedLicenseName();
    }

    public String getDialogMessage() {
        return getFormattedLongDescription();
    }

    public String getDefaultDialogMessage() {
        return getFormattedShortDescription();
    }

    public String getSubscribeButtonText() {
        return getFormattedPurchaseButtonTextInactive();
    }

    public String getUnsubscribeButtonText() {
        return getFormattedPurchaseButtonTextActive();
    }

    /**
     * A nonempty override read from the purchase setup step's config replaces the passed text.
     * NotFoundException from that lookup keeps the passed text, while any other exception
     * propagates and leaves the field unchanged.
     */
    public void setPurchaseButtonTextInactive(final String purchaseButtonTextInactive) {
        String buttonTxt = purchaseButtonTextInactive;
        try {
            String txtMmcColOverride = SetupWizard.getPurchaseStep().getPurchaseConfig().getButtonTextOverrideMmcColumn();
            if (StringUtils.isNotEmptyString(txtMmcColOverride)) {
                LOG.warn("Billing: setPurchaseButtonTextInactive Override COLUMN_PURCHASE_BUTTON_TEXT_INACTIVE with Purchase setup wiz step mmc column={}",
                        txtMmcColOverride);
                buttonTxt = txtMmcColOverride;
            }
        } catch (NotFoundException e) {
            // leave it alone
        }
        this.purchaseButtonTextInactive = buttonTxt;
    }

    public void setPurchaseButtonTextActive(final String purchaseButtonTextActive) {
        this.purchaseButtonTextActive = purchaseButtonTextActive;
    }

    public String getFormattedPromoText01() {
        return substitutePrice(promoText01);
    }

    public BillingTrigger getBillingEvent() {
        return billingEvent;
    }

    public void setBillingEvent(final BillingTrigger billingEvent) {
        this.billingEvent = billingEvent;
    }

    /**
     * Uses lastVerifiedExpirationDate when it is nonzero, otherwise expirationDate. Example: no
     * verified date, expirationDate 1,000,000, grace 86,400,000 and an uncancelled SUBSCRIPTION
     * make the check now > 87,400,000. A cancelled one, or a SINGLE_REGULAR, is compared against
     * 1,000,000 only.
     */
    public boolean isExpired() {
        long expDate;

        if(lastVerifiedExpirationDate == 0) {
            expDate = expirationDate;
        } else {
            expDate = lastVerifiedExpirationDate;
        }

        // A date of 0 or less gets no grace and no per-date log, and because the current time is
        // positive the license then reports expired.
        if (expDate > 0) {
            if ((licenseType == LicenseType.SUBSCRIPTION || licenseType == LicenseType.SOC_SUBSCRIPTION) && cancelledDate == 0) {
                //only subscriptions has a grace Period
                expDate+=gracePeriodMs;
                LOG.warn("License: id={}, expirationDate={} using gracePeriod={}",
                        licenseId, expirationDate, expDate);
            } else {
                LOG.warn("License: id={}, expirationDate={} no grace period",
                        licenseId, expirationDate );
            }
        }

        // The comparison is strictly greater, so at exactly the deadline millisecond the license
        // still counts as unexpired.
        boolean result = (System.currentTimeMillis() > expDate);

        LOG.debug("License: id={}, isExpired={}, lastVerifiedExpirationDate={}, licenseExpirationDate={}, " +
                        "subExpirationGracePeriodMS={}, expirationDateToCheck={}",
                licenseId,
                result,
                lastVerifiedExpirationDate,
                expirationDate,
                gracePeriodMs,
                expDate);

        return result;
    }

    /**
     * Returns the last eight characters. For a shorter string the negative start index throws
     * StringIndexOutOfBoundsException, which is caught to return the whole value. Example:
     * "ABCDEFGHIJ" gives "CDEFGHIJ" and "ABC" gives "ABC". serviceId must be non-null.
     */
    public String getServiceIdTail() {
        try {
            return serviceId.substring(serviceId.length() - 8);
        } catch (StringIndexOutOfBoundsException e) {
            return serviceId;
        }
    }

    @Override
    public String toString() {

        // A new formatter is made on each call, since SimpleDateFormat instances are not
        // thread-safe; it uses the default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

        // createDate, updateDate and billingEvent are used here without null checks, unlike the
        // zero checks on the long dates, so they must be set before this is called.
        final String result = "Product ID: " + productId + " availableForPurchase: " + availableForPurchase +
                " licenseId: " + licenseId + " licenseType: " + licenseType +
                " licenseDuration: " + licenseDuration + " licenseName: " + licenseName +
                " Price: " + productPrice+
                " Level: " + licenseLevel +
                " displaySequence: " + displaySequence +
                " licenseExpirationDate: " + (expirationDate == 0? "No" : dateFormat.format(new Date(expirationDate))) +
                " Cancelled: " + ((cancelledDate == 0)? "No" : dateFormat.format(new Date(cancelledDate))) +
                " createDate: " + dateFormat.format(createDate) +
                " updateDate: " + dateFormat.format(updateDate) +
                " msisdn: " + msisdn +
                " Service Id: " + serviceId +
                " shortDescription: " + shortDescription +
                " longDescription: " + longDescription +
                " purchaseButtonTextInactive: " + purchaseButtonTextInactive +
                " purchaseButtonTextActive: " + purchaseButtonTextActive +
                " promoText01: " + promoText01 +
                " productBillingMethod: " + (billingMethod == null? "null" : billingMethod.name()) +
                ", isResubscribed: " + resubscribed +
                ", availableOnDevice: " + availableOnDevice  +
                ", rowVersion: " + rowVersion  +
                ", trialPeriodMS: " + trialPeriodMs  +
                ", reportToMmc" + billingEvent.getValue()  +
                ", lastExpirationDate" + lastVerifiedExpirationDate +
                ", formattedLocalPrice" + localPrice +
                ", resubDeferred" + resubDeferred +
                "";

        return result;
    }

    /**
     * getValue returns the explicit number given to each constant, and that number stays fixed if
     * the constants are reordered, unlike ordinal(); toString prints it.
     */
    public enum BillingTrigger {
        NOT_NEEDED(0),
        PURCHASE(1),
        EXPIRATION(2),
        UNSUBSCRIBE(3),
        ;

        public final int value;

        private BillingTrigger(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
