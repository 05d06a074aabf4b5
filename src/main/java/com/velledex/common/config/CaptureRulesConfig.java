/*
 * Holds an ordered list of capture rules plus a provider name, and finds the first rule matching a
 * connection. Every mutator that succeeds in changing the list goes through onRulesChange, which
 * clears the cached flags and revalidates, turning IllegalArgumentException into
 * InvalidInputException. validate walks the rules once, records whether any rule targets domains
 * or IPs, and then short-circuits until the next change.
 */
package com.velledex.common.config;

import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.Asserts;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Represents capture rules. */
public class CaptureRulesConfig implements MoboConfigBase {
  private static final long serialVersionUID = -6858462192043299188L;
  private List<CaptureRuleConfig> captureRules = new ArrayList<>();

  private String provider;

  /**
   * Only ever set to true, inside validate; onRulesChange resets it, so it reflects the current
   * rules only after a completed validate.
   */
  private boolean hasRulesForDomains = false;
  private boolean hasRulesForIps = false;

  /**
   * Guards validate: once true, validate returns at once and the two flags above are not
   * recomputed.
   */
  private boolean hasValidated = false;

  /**
   * Clearing hasValidated first is required, or validate would return early and keep flags
   * describing the old rules.
   */
  private void onRulesChange() throws InvalidInputException {
    hasRulesForDomains = false;
    hasRulesForIps = false;
    hasValidated = false;

    try {
      validate();
    } catch (IllegalArgumentException e) {
      throw new InvalidInputException(e);
    }
  }

  /**
   * Rolls back by removing the rule and returns false instead of throwing; the flags remain
   * cleared with hasValidated false, so the next validate recomputes them.
   */
  public boolean addCaptureConfig(CaptureRuleConfig captureConfig) {
    if (captureRules == null) captureRules = new ArrayList<>();
    captureRules.add(captureConfig);
    try {
      onRulesChange();
      return true;
    } catch (InvalidInputException e) {
      // rollback
      captureRules.remove(captureConfig);
      return false;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    CaptureRulesConfig other = (CaptureRulesConfig) obj;
    EqualsBuilder eb = new EqualsBuilder();
    eb.append(this.captureRules, other.captureRules);
    eb.append(this.provider, other.provider);
    return eb.isEquals();
  }

  /**
   * Returns the matched capture rule or throws {@code NotFoundException}.
   *
   * <p>Throws {@code NotFoundException} as well when {@link #hasCaptureRules()} returns false.
   */
  public CaptureRuleConfig getCaptureRule(
      Object dest,
      int port,
      CaptureRuleConfig.ForwardMode forwardMode,
      CaptureRuleConfig.NetworkProtocol networkProtocol)
      throws NotFoundException {
    // matches casts any non-String destination to InetAddress, so other types would fail there.
    Asserts.assertCondition((dest instanceof String) || (dest instanceof InetAddress));
    if (hasCaptureRules()) {
      // Rules are tried in list order and the first match wins, so an earlier wildcard rule
      // shadows later, narrower ones.
      for (int i = 0; i < captureRules.size(); i++) {
        if (captureRules.get(i).matches(dest, port, forwardMode, networkProtocol)) {
          return captureRules.get(i);
        }
      }
    }
    throw new NotFoundException("No capture rule");
  }

  public List<CaptureRuleConfig> getCaptureRules() throws NotFoundException {
    if (captureRules == null) {
      throw new NotFoundException("No capture rules defined");
    }
    return captureRules;
  }

  /** Returns null if no provider is set. */
  public String getProvider() {
    return provider;
  }

  public boolean hasCaptureRules() {
    return this.captureRules != null && !this.captureRules.isEmpty();
  }

  /**
   * Validation errors are swallowed, so the flag reflects only rules checked before the failing
   * one; for rules [domain, bad IP] this still returns true.
   */
  public boolean hasRulesForDomains() {
    try {
      validate();
    } catch (IllegalArgumentException e) {
    }
    return hasRulesForDomains;
  }

  public boolean hasRulesForIps() {
    try {
      validate();
    } catch (IllegalArgumentException e) {
    }
    return hasRulesForIps;
  }

  @Override
  public int hashCode() {
    HashBuilder hb = new HashBuilder(17, 31);
    hb.append(captureRules);
    hb.append(provider);
    return hb.toHashCode();
  }

  /**
   * Only the first rule equal to the argument is removed; if revalidation then fails, the
   * exception propagates but the removal is kept.
   */
  public boolean removeCaptureConfig(CaptureRuleConfig captureConfig)
      throws NotFoundException, InvalidInputException {
    boolean captureDeleted = false;

    for (int i = 0; i < captureRules.size(); i++) {
      if (captureRules.get(i).equals(captureConfig)) {
        captureRules.remove(i);
        captureDeleted = true;
        break;
      }
    }

    if (captureDeleted) {
      onRulesChange();
    }
    return captureDeleted;
  }

  public void setCaptureRules(List<CaptureRuleConfig> captureRules) throws InvalidInputException {
    // The caller's list is stored as is, not copied; on failure the previous list is restored and
    // the flags cleared before rethrowing.
    List<CaptureRuleConfig> oldRules = this.captureRules;
    this.captureRules = captureRules;
    try {
      onRulesChange();
    } catch (InvalidInputException e) {
      // rollback
      this.captureRules = oldRules;
      hasRulesForDomains = false;
      hasRulesForIps = false;
      hasValidated = false;
      throw e;
    }
  }

  public void setProvider(String provider) {
    this.provider = provider;
  }

  @Override
  public String toString() {
    return "CaptureRulesConfig{"
        + "captureRules="
        + captureRules
        + ", provider='"
        + provider
        + '\''
        + ", hasRulesForDomains="
        + hasRulesForDomains
        + ", hasRulesForIps="
        + hasRulesForIps
        + '}';
  }

  // Sets the new domain or IP on every rule equal to the given one.
  public boolean updateCaptureRules(CaptureRuleConfig rule, String newValue)
      throws InvalidInputException, NotFoundException {
    boolean captureUpdated = false;
    for (int i = 0; i < captureRules.size(); i++) {
      CaptureRuleConfig tmpRule = captureRules.get(i);
      // Equality is checked before each rule is changed, so every rule equal to the given one is
      // updated, not just the first.
      if (tmpRule.equals(rule)) {
        tmpRule.setDomainOrIp(newValue);
        captureUpdated = true;
      }
    }
    if (captureUpdated) {
      onRulesChange();
    }
    return captureUpdated;
  }

  @Override
  public void validate() throws IllegalArgumentException {
    if (hasValidated) {
      return;
    }

    if (captureRules != null) {
      for (CaptureRuleConfig rule : captureRules) {
        // Besides checking, rule.validate may parse a stored domain into its suffix form, so
        // validating can change a rule's state.
        rule.validate();
        if (rule.getDomain() != null) {
          hasRulesForDomains = true;
        }
        // A rule with both a domain and an IP sets both flags.
        if (rule.getIpv4() != null || rule.getIpv6() != null) {
          hasRulesForIps = true;
        }
      }
    }

    // Set last. In case an exception is thrown, we will re-validate next time.
    hasValidated = true;
  }
}
