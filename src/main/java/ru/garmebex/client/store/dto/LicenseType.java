/*
 * Names seven license kinds and turns each one into an end date counted from the moment of the
 * call. isLic and isSubscription split the constants into two groups.
 */
package ru.garmebex.client.store.dto;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

public enum LicenseType {

    GRANTED_ONE_YEAR, GRANTED_CURRENT, GRANTED_FULL, FREE,
    SUBSCRIPTION_STANDARD_MONTH, SUBSCRIPTION_STANDARD_THREE_MONTH, SUBSCRIPTION_STANDARD_YEAR;

    /**
     * Each call reads the clock again, so two calls give different instants; GRANTED_CURRENT
     * matches no case and returns the instant taken on entry.
     */
    public Instant genToDate() {
        Instant result = Instant.now();
        switch (this) {
            case GRANTED_ONE_YEAR:
                result = Instant.now().plus(356, ChronoUnit.DAYS);
                break;
            case GRANTED_FULL:
                // 356*1000 is 356,000 days, an int product well inside int range.
                result = Instant.now().plus(356*1000, ChronoUnit.DAYS);
                break;
            case FREE:
                result = Instant.now().plus(356*1000, ChronoUnit.DAYS);
                break;
            case SUBSCRIPTION_STANDARD_MONTH:
                result = Instant.now().plus(31, ChronoUnit.DAYS);
                break;
            case SUBSCRIPTION_STANDARD_THREE_MONTH:
                // 31 * 3 gives 93 days.
                result = Instant.now().plus(31 * 3, ChronoUnit.DAYS);
                break;
            case SUBSCRIPTION_STANDARD_YEAR:
                result = Instant.now().plus(356, ChronoUnit.DAYS);
                break;
        }
        return result;
    }
    /**
     * Between them, isLic (four constants) and isSubscription (three) cover all seven constants,
     * and no constant is in both.
     */
    public boolean isLic (){
        return this == GRANTED_ONE_YEAR || this == GRANTED_CURRENT  || this == GRANTED_FULL || this == FREE;
    }
    
    public boolean isSubscription (){
        return this == SUBSCRIPTION_STANDARD_MONTH || this == SUBSCRIPTION_STANDARD_THREE_MONTH  || this == SUBSCRIPTION_STANDARD_YEAR;
    }
    

}
