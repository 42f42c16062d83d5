package ee.syrenor.base.dto.loyalty;

/**
 * Product bonus whose JSON arrives under "OLearysProductBonus" and gets base type 4.
 */
public class OLearysProductBonus extends ProductBonus {

    private static final long serialVersionUID = 5886935691169543005L;

    public OLearysProductBonus() {
    }

    @Override
    public String toString() {
        return "OLearysProductBonus{} " + super.toString();
    }
}
