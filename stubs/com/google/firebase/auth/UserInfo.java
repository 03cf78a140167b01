// Stand-in for a user's provider entry (the stand-in users have none).
package com.google.firebase.auth;

public interface UserInfo {
}
