/*
 * The parsed hasRecommendService answer, which can also travel in an Intent extra as a Parcelable.
 * writeToParcel and CREATOR move the three fields in the same order: the int, then payUrl, then
 * serviceId. Changing the order in one and not the other would swap the two strings or misread the
 * int.
 */
package com.app.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class HasRecommendServiceResponse implements Parcelable {
    /**
     * Parsed from JSON as an int and 0 when the field is absent.
     */
    private int isUseRecommend;
    private String payUrl;
    private String serviceId;

    public static final Creator<HasRecommendServiceResponse> CREATOR = new Creator<HasRecommendServiceResponse>() {
        @Override
        public HasRecommendServiceResponse createFromParcel(Parcel in) {
            HasRecommendServiceResponse response = new HasRecommendServiceResponse();
            response.isUseRecommend = in.readInt();
            response.payUrl = in.readString();
            response.serviceId = in.readString();
            return response;
        }

        @Override
        public HasRecommendServiceResponse[] newArray(int size) {
            return new HasRecommendServiceResponse[size];
        }
    };

    public int getIsUseRecommend() {
        return isUseRecommend;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isUseRecommend);
        dest.writeString(payUrl);
        dest.writeString(serviceId);
    }
}
