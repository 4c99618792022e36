package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the account SDK's parameters of a registration by a verified phone (outside code that no registry
 * serves): the phone and its verification ticket (or the SIM's hashed number and activator token), the service
 * and the chosen password.
 */
public class PhoneTokenRegisterParams implements Parcelable {
    public final String phone;
    public final String ticket;
    public final String password;
    public final ActivatorPhoneInfo activatorPhoneInfo;
    public final String serviceId;

    private PhoneTokenRegisterParams(Builder builder) {
        phone = builder.mPhone;
        ticket = builder.mTicket;
        password = builder.mPassword;
        activatorPhoneInfo = builder.mActivatorPhoneInfo;
        serviceId = builder.mServiceId;
    }

    public static Builder copyFrom(PhoneTokenRegisterParams params) {
        Builder builder = new Builder();
        if (params != null) {
            builder.mPhone = params.phone;
            builder.mTicket = params.ticket;
            builder.mPassword = params.password;
            builder.mActivatorPhoneInfo = params.activatorPhoneInfo;
            builder.mServiceId = params.serviceId;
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
        dest.writeString(serviceId);
        dest.writeString(activatorPhoneInfo == null ? null : activatorPhoneInfo.phoneHash);
        dest.writeString(activatorPhoneInfo == null ? null : activatorPhoneInfo.activatorToken);
    }

    public static final Creator<PhoneTokenRegisterParams> CREATOR = new Creator<PhoneTokenRegisterParams>() {
        @Override
        public PhoneTokenRegisterParams createFromParcel(Parcel in) {
            Builder builder = new Builder();
            builder.mPhone = in.readString();
            builder.mTicket = in.readString();
            builder.mPassword = in.readString();
            builder.mServiceId = in.readString();
            String phoneHash = in.readString();
            String activatorToken = in.readString();
            if (phoneHash != null || activatorToken != null) {
                builder.mActivatorPhoneInfo = new ActivatorPhoneInfo.Builder().phoneHash(phoneHash)
                        .activatorToken(activatorToken).build();
            }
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
        private ActivatorPhoneInfo mActivatorPhoneInfo;
        private String mServiceId;

        public Builder phoneTicketToken(String phone, String ticket) {
            mPhone = phone;
            mTicket = ticket;
            return this;
        }

        public Builder phoneHashActivatorToken(ActivatorPhoneInfo info) {
            mActivatorPhoneInfo = info;
            return this;
        }

        public Builder serviceId(String serviceId) {
            mServiceId = serviceId;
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
