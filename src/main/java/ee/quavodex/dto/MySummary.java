/*
 * Holds one user's account summary as a mutable bean: the signed-in user, profile, loyalty
 * memberships, purchases, shows with tickets, voucher groups, two active counts and the active
 * shopping cart identifier. Each setter stores the reference it is given and each getter hands
 * back that same reference, so a list read from a getter is the live list, and changes to it show
 * up in the summary. Nothing in the class computes one field from another; the counts, the single
 * first show and the lists are filled independently. toString prints every field.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.base.dto.loyalty.LoyaltyProgram;
import ee.syrenor.network.api.markus.dto.AuthenticatedUser;
import ee.syrenor.network.api.markus.dto.MarkusUserProfile;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.VoucherGroup;

import java.util.ArrayList;

public class MySummary extends BaseObject {
  /**
   * Fixes the serialized form's version so that instances written through Java serialization stay
   * readable while the field set is unchanged.
   */
  private static final long serialVersionUID = -5046358798041993854L;

  private AuthenticatedUser UserInfo;
  private Show FirstShowWithActiveTickets;
  /**
   * Stored as given and not derived from the size of ShowsWithTickets or VoucherGroups, so the
   * counts and the lists can disagree unless the code that fills the summary keeps them in step.
   */
  private int ActiveTicketCount;
  private int ActiveVoucherCount;
  private String ActiveShoppingCartGUID;
  private ArrayList<LoyaltyProgram> Memberships;
  private MarkusUserProfile Profile;
  private ArrayList<TransactionShow> Purchases;
  private ArrayList<Show> ShowsWithTickets;
  private ArrayList<VoucherGroup> VoucherGroups;

  /**
   * Static accessor for the serialization version constant; it returns the same value whichever
   * instance it is reached through.
   */
  public static long getSerialVersionUID() {
    return serialVersionUID;
  }

  public String getActiveShoppingCartGUID() {
    return ActiveShoppingCartGUID;
  }

  public int getActiveTicketCount() {
    return ActiveTicketCount;
  }

  public int getActiveVoucherCount() {
    return ActiveVoucherCount;
  }

  public Show getFirstShowWithActiveTickets() {
    return FirstShowWithActiveTickets;
  }

  public ArrayList<LoyaltyProgram> getMemberships() {
    return Memberships;
  }

  public MarkusUserProfile getProfile() {
    return Profile;
  }

  public ArrayList<TransactionShow> getPurchases() {
    return Purchases;
  }

  public ArrayList<Show> getShowsWithTickets() {
    return ShowsWithTickets;
  }

  public AuthenticatedUser getUserInfo() {
    return UserInfo;
  }

  public ArrayList<VoucherGroup> getVoucherGroups() {
    return VoucherGroups;
  }

  public void setActiveShoppingCartGUID(String activeShoppingCartGUID) {
    ActiveShoppingCartGUID = activeShoppingCartGUID;
  }

  public void setActiveTicketCount(int activeTicketCount) {
    ActiveTicketCount = activeTicketCount;
  }

  public void setActiveVoucherCount(int activeVoucherCount) {
    ActiveVoucherCount = activeVoucherCount;
  }

  public void setFirstShowWithActiveTickets(Show firstShowWithActiveTickets) {
    FirstShowWithActiveTickets = firstShowWithActiveTickets;
  }

  public void setMemberships(ArrayList<LoyaltyProgram> memberships) {
    Memberships = memberships;
  }

  public void setProfile(MarkusUserProfile profile) {
    Profile = profile;
  }

  public void setPurchases(ArrayList<TransactionShow> purchases) {
    Purchases = purchases;
  }

  public void setShowsWithTickets(ArrayList<Show> showsWithTickets) {
    ShowsWithTickets = showsWithTickets;
  }

  public void setUserInfo(AuthenticatedUser userInfo) {
    UserInfo = userInfo;
  }

  public void setVoucherGroups(ArrayList<VoucherGroup> voucherGroups) {
    VoucherGroups = voucherGroups;
  }

  @Override
  public String toString() {
    return "MySummary{" +
            "UserInfo=" + UserInfo +
            ", FirstShowWithActiveTickets=" + FirstShowWithActiveTickets +
            ", ActiveTicketCount=" + ActiveTicketCount +
            ", ActiveVoucherCount=" + ActiveVoucherCount +
            ", ActiveShoppingCartGUID='" + ActiveShoppingCartGUID + '\'' +
            ", Memberships=" + Memberships +
            ", Profile=" + Profile +
            ", Purchases=" + Purchases +
            ", ShowsWithTickets=" + ShowsWithTickets +
            ", VoucherGroups=" + VoucherGroups +
            '}';
  }
}
