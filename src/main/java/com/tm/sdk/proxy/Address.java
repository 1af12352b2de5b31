/*
 * Holds a host and port that can travel between Android components as a Parcelable and be turned
 * into a socket address. writeToParcel writes host then port, and the Parcel constructor reads
 * them in that same order, so both must change together.
 */
package com.tm.sdk.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class Address
  implements Parcelable
{
  public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator() {
  	{
		Class<Hack> c = Hack.class;
	}
    public Address createFromParcel(Parcel p)
    {
      return new Address(p);
    }

    public Address[] newArray(int size)
    {
      return new Address[size];
    }
  };
  private String host;
  private int port;

  public Address(String host, int port)
  {
    this.host = host;
    this.port = port;
    Class<Hack> c = Hack.class;
  }

  public Address(Parcel p)
  {
    this.host = p.readString();
    this.port = p.readInt();
    Class<Hack> c = Hack.class;
  }

  public int describeContents()
  {
    return 0;
  }

  public String getHost()
  {
    return this.host;
  }

  public int getPort()
  {
    return this.port;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  /**
   * InetSocketAddress tries to resolve the host name and throws IllegalArgumentException for a
   * port outside 0–65535.
   */
  public SocketAddress toSocketAddress()
  {
    return new InetSocketAddress(getHost(), getPort());
  }

  public void writeToParcel(Parcel out, int flags)
  {
    out.writeString(this.host);
    out.writeInt(this.port);
  }
}
