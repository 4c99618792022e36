package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the account SDK's parameters of a registration by a verified phone (outside code that no registry
 * serves): the phone, its verification ticket and the chosen password.
 */
public class PhoneTokenRegisterParams implements Parcelable {
    public final String phone;
    public final String ticket;
    public final String password;

    private PhoneTokenRegisterParams(Builder builder) {
        phone = builder.mPhone;
        ticket = builder.mTicket;
        password = builder.mPassword;
    }

    public static Builder copyFrom(PhoneTokenRegisterParams params) {
        Builder builder = new Builder();
        if (params != null) {
            builder.mPhone = params.phone;
            builder.mTicket = params.ticket;
            builder.mPassword = params.password;
        }
        return builder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(ticket);
        dest.writeString(password);
    }

    public static final Creator<PhoneTokenRegisterParams> CREATOR = new Creator<PhoneTokenRegisterParams>() {
        @Override
        public PhoneTokenRegisterParams createFromParcel(Parcel in) {
            Builder builder = new Builder();
            builder.mPhone = in.readString();
            builder.mTicket = in.readString();
            builder.mPassword = in.readString();
            return builder.build();
        }

        @Override
        public PhoneTokenRegisterParams[] newArray(int size) {
            return new PhoneTokenRegisterParams[size];
        }
    };

    public static class Builder {
        private String mPhone;
        private String mTicket;
        private String mPassword;

        public Builder phone(String phone) {
            mPhone = phone;
            return this;
        }

        public Builder ticket(String ticket) {
            mTicket = ticket;
            return this;
        }

        public Builder password(String password) {
            mPassword = password;
            return this;
        }

        public PhoneTokenRegisterParams build() {
            return new PhoneTokenRegisterParams(this);
        }
    }
}
