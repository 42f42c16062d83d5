/*
 * Response bundling address lookup data (countries and regions) with a user profile, tagged with
 * the request that produced it.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.magento.dto.MagentoAddressRegion;
import ee.syrenor.network.api.markus.dto.MarkusAddressCountry;

import java.util.ArrayList;

public class ProfilePreEditResp extends BaseResp {
  private static final long serialVersionUID = 4267384632446620411L;
  private final AddressData addressData;
  /**
   * Not final, unlike addressData, but no method here changes it after construction.
   */
  private UserProfile userProfile;

  public ProfilePreEditResp(final AddressData addressData, final UserProfile userProfile, final String tag) {
    this.addressData = addressData;
    this.userProfile = userProfile;
    this.tag = tag;
  }

  /**
   * Delegates to the address data; when no address data was supplied, both this method and
   * getRegions return null, so callers need a null check rather than an empty-list check.
   */
  public ArrayList<MarkusAddressCountry> getCountries() {
    if (addressData != null) {
      return addressData.getCountries();
    }
    return null;
  }

  public ArrayList<MagentoAddressRegion> getRegions() {
    if (addressData != null) {
      return addressData.getRegions();
    }
    return null;
  }

  @Override
  public String getTag() {
    return tag;
  }

  public UserProfile getUserProfile() {
    return userProfile;
  }

  @Override
  public String toString() {
    return "ProfilePreEditResp{" +
      "addressData=" + addressData +
      ", userProfile=" + userProfile +
      '}';
  }
}
