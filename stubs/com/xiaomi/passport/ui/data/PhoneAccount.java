package com.xiaomi.passport.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the account SDK's account of a SIM's phone number (outside code that no registry serves): what the
 * sign-in server tells of the number (registered or not, masked phone, ticket) and the SIM's certification (hashed
 * number, activator token).
 */
public class PhoneAccount implements Parcelable {
    public final RegisterUserInfo registerUserInfo;
    public final AccountCertification accountCertification;

    public PhoneAccount(RegisterUserInfo registerUserInfo, AccountCertification accountCertification) {
        this.registerUserInfo = registerUserInfo;
        this.accountCertification = accountCertification;
    }

    /** A registered number signs in at once; another one is registered first. */
    public boolean canLogin() {
        return registerUserInfo.registered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(registerUserInfo.phone);
        dest.writeString(registerUserInfo.ticketToken);
        dest.writeInt(registerUserInfo.registered ? 1 : 0);
        dest.writeString(accountCertification.hashedPhoneNumber);
        dest.writeString(accountCertification.activatorToken);
    }

    public static final Creator<PhoneAccount> CREATOR = new Creator<PhoneAccount>() {
        @Override
        public PhoneAccount createFromParcel(Parcel in) {
            RegisterUserInfo info = new RegisterUserInfo(in.readString(), in.readString(), in.readInt() == 1);
            return new PhoneAccount(info, new AccountCertification(in.readString(), in.readString()));
        }

        @Override
        public PhoneAccount[] newArray(int size) {
            return new PhoneAccount[size];
        }
    };

    public static class RegisterUserInfo {
        public final String phone;
        public final String ticketToken;
        public final boolean registered;

        public RegisterUserInfo(String phone, String ticketToken, boolean registered) {
            this.phone = phone;
            this.ticketToken = ticketToken;
            this.registered = registered;
        }
    }

    public static class AccountCertification {
        public final String hashedPhoneNumber;
        public final String activatorToken;

        public AccountCertification(String hashedPhoneNumber, String activatorToken) {
            this.hashedPhoneNumber = hashedPhoneNumber;
            this.activatorToken = activatorToken;
        }
    }
}
