package zalribex.com.zk.kids.utils;

/**
 * 英制与公制换算
 */
public class MetricInchUnitUtil {

    /** 磅 -> 千克 */
    public static double libTokg(double lb) {
        return lb * 0.45359237;
    }

    /** 英寸 -> 厘米 */
    public static double inToCm(double in) {
        return in * 2.54;
    }

    /** kilograms to pounds */
    public static double kgToLib(double kg) {
        return kg / 0.45359237;
    }

    /** centimetres to inches */
    public static double cmToIn(double cm) {
        return cm / 2.54;
    }
}
