/*
 * Receives the limit flag; tests expect false for a player within the allowance.
 */
package com.dornebex.underAgeHealth;

public interface ILoginUnderAge {
    void isLoginLimit(boolean limit);
}
