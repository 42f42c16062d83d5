/*
 * ProductBonus variant with no extra fields; it differs only in its class and toString prefix.
 */
package ee.syrenor.base.dto.loyalty;

public class IceCafeProductBonus extends ProductBonus {

    private static final long serialVersionUID = 5604175769144535807L;

    public IceCafeProductBonus() {
    }

    @Override
    public String toString() {
        return "IceCafeProductBonus{} " + super.toString();
    }
}
