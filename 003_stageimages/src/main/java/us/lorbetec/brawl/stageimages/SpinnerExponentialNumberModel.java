package us.lorbetec.brawl.stageimages;

import javax.swing.SpinnerNumberModel;

/**
 * SpinnerExponentialNumberModel.java
 * 
 * A SpinnerNumberModel whose next value is the current value
 * multiplied by the step size, and whose previous value is the
 * current value divided by it.
 */
public class SpinnerExponentialNumberModel extends SpinnerNumberModel {
    
    private static final long serialVersionUID = 1L;
    
    public SpinnerExponentialNumberModel(double value, double minimum, double maximum, double stepSize) {
        super(value, minimum, maximum, stepSize);
    }

    /**
     * Example: with value 64 and step 2, the next value is 128. A result above the maximum is
     * clamped to the maximum.
     */
    @Override
    public Object getNextValue() {
        Number value = (Number) getValue();
        Number stepSize = getStepSize();
        Number num = new Double((value.doubleValue() * stepSize.doubleValue()));
        if (getMaximum() != null) {
            if (getMaximum().compareTo(num) < 0) {
                num = (Number) getMaximum();
            }
        }
        return num;
    }

    /**
     * Example: with value 64 and step 2, the previous value is 32. Below the minimum it returns
     * null, which means there is no previous value, so the spinner does not step down.
     */
    @Override
    public Object getPreviousValue() {
        Number value = (Number) getValue();
        Number stepSize = getStepSize();
        Number num = new Double((value.doubleValue() / stepSize.doubleValue()));
        if (getMinimum() != null) {
            if (getMinimum().compareTo(num) > 0) {
                num = null;
            }
        }
        return num;
    }

    
    
}
