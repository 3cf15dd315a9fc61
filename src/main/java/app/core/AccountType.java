/*
 * Maps integer account-type codes to enum constants and back. A lookup array indexed by code is
 * built once when the class loads, and fromCode falls back to Undefined for any code that has no
 * constant.
 */
package app.core;

public enum AccountType
{
    Undefined(0),
    RegularAccount(1),
    ATemporaryCQSAccount(2);

    private final int code;
    static AccountType[] byId;

    static {
        byId = new AccountType[AccountType.values().length + 1];

        for (AccountType value : AccountType.values())
        {
            byId[value.getCode()] = value;
        }
    }


    AccountType(int code) {
        this.code = ((byte)code);
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * A negative or too-large code throws inside the lookup and is caught. Both that case and an
     * empty slot return Undefined.
     */
    public static final AccountType fromCode(int code) {
        try {
            AccountType value = byId[code];
            if (value != null) {
                return value;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return Undefined;
    }
}
