package app.model;

/** Held by FragmentRecongnize as a field; nothing calls a member of it. */
public class TokenManager {
}
